package org.brinorel.qms.ui.forms;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.SharedScrolledComposite;
import org.brinorel.qms.ui.widget.IWidgetSettings;

/**
 * A form shown in a section with a heading that the user can fold and unfold.
 */
public class ExpandableForm implements IForm {

	private String headingText = ""; //$NON-NLS-1$
	private Section section;

	@Override
	public Control createControl(Composite parent, IWidgetSettings settings) {
		// The style comes from getSectionStyle, so subclasses can change it.
		section = new Section(parent, getSectionStyle());
		section.setText(headingText);
		settings.setupControl(section);
		section.setLayoutData(new GridData(GridData.FILL_BOTH));
		// The client is built with the section as its parent, as a section's client must be.
		section.setClient(createClientArea(section, settings));
		section.addExpansionListener(new ExpansionAdapter() {
			@Override
			public void expansionStateChanged(ExpansionEvent e) {
				// Folding changes the section's height. The nearest SharedScrolledComposite above
				// it, such as the scrolled form of a page, lays out again so its scroll range
				// follows. With none, nothing happens.
				for (Control c = section.getParent(); c != null; c = c.getParent()) {
					if (c instanceof SharedScrolledComposite) {
						((SharedScrolledComposite) c).reflow(true);
						return;
					}
				}
			}
		});
		return section;
	}

	/**
	 * @return the style of the section
	 */
	protected int getSectionStyle() {
		// The section starts unfolded, with a twistie and a title bar.
		return ExpandableComposite.TWISTIE | ExpandableComposite.TITLE_BAR | ExpandableComposite.EXPANDED;
	}

	/**
	 * Builds the controls shown in the section; by default an empty composite.
	 * @param parent the section
	 * @param settings the look of the controls
	 * @return the client control of the section
	 */
	protected Control createClientArea(Composite parent, IWidgetSettings settings) {
		Composite comp = new Composite(parent, SWT.NONE);
		settings.setupControl(comp);
		comp.setLayout(new GridLayout());
		return comp;
	}

	/**
	 * @param headingText the heading of the section
	 */
	public void setHeadingText(String headingText) {
		this.headingText = headingText;
		if (section != null && !section.isDisposed()) {
			section.setText(headingText);
		}
	}

	/**
	 * @return the heading of the section
	 */
	public String getHeadingText() {
		return headingText;
	}

	/**
	 * The default form shows no model.
	 */
	@Override
	public void initialize(Object model) {
	}

	/**
	 * Gives the focus to the section.
	 */
	public void setFocus() {
		if (section != null && !section.isDisposed()) {
			section.setFocus();
		}
	}

	/**
	 * @param control a control of this form
	 * @return the nearest scrolled composite that holds the control, or null
	 */
	protected ScrolledComposite getScrolledParent(Control control) {
		// The search starts at the parent, so a control that is itself a scrolled composite is not
		// returned.
		for (Control c = control.getParent(); c != null; c = c.getParent()) {
			if (c instanceof ScrolledComposite) {
				return (ScrolledComposite) c;
			}
		}
		return null;
	}

	/**
	 * Scrolls the nearest scrolled composite that holds the control so that the control shows.
	 * @param control the control
	 */
	protected void reveal(Control control) {
		ScrolledComposite scrollable = getScrolledParent(control);
		if (scrollable != null) {
			scrollable.showControl(control);
		}
	}

	/**
	 * Scrolls the form into view.
	 */
	public void reveal() {
		reveal(section);
	}

	@Override
	public void dispose() {
		if (section != null && !section.isDisposed()) {
			section.dispose();
		}
		// Clearing the reference makes a second dispose do nothing.
		section = null;
	}
}
