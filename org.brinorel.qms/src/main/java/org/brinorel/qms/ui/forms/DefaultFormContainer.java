package org.brinorel.qms.ui.forms;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.brinorel.qms.ui.widget.IWidgetSettings;

/**
 * Builds its forms one below the other on a composite of its own.
 */
public class DefaultFormContainer implements IFormContainer {

	private final List<IForm> forms = new ArrayList<IForm>();
	private Composite composite;

	@Override
	public void addForm(IForm form) {
		forms.add(form);
	}

	@Override
	public int size() {
		return forms.size();
	}

	@Override
	public IForm get(int index) {
		return forms.get(index);
	}

	@Override
	public Control createControl(Composite parent, IWidgetSettings settings) {
		// Kept for dispose.
		composite = createComposite(parent, settings);
		for (IForm form : forms) {
			Control c = form.createControl(composite, settings);
			// Forms that set their own layout data keep it. The others fill the one-column grid
			// both ways.
			if (c != null && c.getLayoutData() == null) {
				c.setLayoutData(new GridData(GridData.FILL_BOTH));
			}
		}
		return composite;
	}

	/**
	 * Creates the composite that holds the forms.
	 * @param parent the parent composite
	 * @param settings the look of the controls
	 * @return a composite with a one-column grid
	 */
	protected Composite createComposite(Composite parent, IWidgetSettings settings) {
		Composite comp = new Composite(parent, SWT.NONE);
		settings.setupControl(comp);
		GridLayout layout = new GridLayout();
		// No margins, so containers nested in one another add no space of their own.
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		comp.setLayout(layout);
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));
		return comp;
	}

	@Override
	public void initialize(Object model) {
		// Every form gets the same model, in the order the forms were added.
		for (IForm form : forms) {
			form.initialize(model);
		}
	}

	@Override
	public void dispose() {
		// The forms go first, then the composite. A second call finds the composite null.
		for (IForm form : forms) {
			form.dispose();
		}
		if (composite != null && !composite.isDisposed()) {
			composite.dispose();
		}
		composite = null;
	}
}
