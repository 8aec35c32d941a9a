package org.brinorel.qms.ui.forms;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.brinorel.qms.ui.widget.WhiteSettings;

/**
 * The page of an editor: a titled, scrolling form whose body holds a form container.
 */
public class DefaultFormPage {

	private final IFormContainer container;
	private String title = ""; //$NON-NLS-1$
	private ScrolledForm form;

	/**
	 * @param container the forms shown in the body of the page
	 */
	public DefaultFormPage(IFormContainer container) {
		this.container = container;
	}

	/**
	 * @param title the heading of the page
	 */
	public void setTitle(String title) {
		// A title set before building is kept and shown when the form is made.
		this.title = title;
		if (form != null && !form.isDisposed()) {
			form.setText(title);
		}
	}

	/**
	 * Builds the page and the forms of its container.
	 * @param parent the parent composite
	 * @return the page control
	 */
	public Control createControl(Composite parent) {
		// One toolkit per page. The dispose listener releases it with the form.
		final FormToolkit toolkit = new FormToolkit(parent.getDisplay());
		form = toolkit.createScrolledForm(parent);
		form.setText(title);
		toolkit.decorateFormHeading(form.getForm());
		form.getBody().setLayout(new GridLayout());
		form.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				toolkit.dispose();
			}
		});
		// Every form of the container gets the white look.
		container.createControl(form.getBody(), new WhiteSettings());
		// Run after the forms are built, so the scroll range fits the whole body.
		form.reflow(true);
		return form;
	}
}
