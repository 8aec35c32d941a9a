package org.brinorel.qms.ui.forms;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.brinorel.qms.ui.widget.IWidgetSettings;

/**
 * A form whose controls come from {@link #createClientArea(Composite, IWidgetSettings)}.
 */
public class DefaultForm implements IForm {

	private Object model;
	private Object layoutData;
	private Control control;

	@Override
	public Control createControl(Composite parent, IWidgetSettings settings) {
		// Kept, so that later layout data and dispose reach the control.
		control = createClientArea(parent, settings);
		// Layout data set before building is applied here and replaces the FILL_BOTH given by
		// createClientArea.
		if (control != null && layoutData != null) {
			control.setLayoutData(layoutData);
		}
		return control;
	}

	/**
	 * Builds the controls of the form; by default an empty composite.
	 * @param parent the parent composite
	 * @param settings the look of the controls
	 * @return the top control
	 */
	protected Control createClientArea(Composite parent, IWidgetSettings settings) {
		Composite comp = new Composite(parent, SWT.NONE);
		settings.setupControl(comp);
		comp.setLayout(new GridLayout());
		// GridData, so the parent must use a GridLayout.
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));
		return comp;
	}

	@Override
	public void initialize(Object model) {
		this.model = model;
	}

	/**
	 * @return the model handed to {@link #initialize(Object)}
	 */
	public Object getModel() {
		return model;
	}

	/**
	 * @param layoutData the layout data given to the top control when it is built
	 */
	public void setLayoutData(Object layoutData) {
		this.layoutData = layoutData;
		// Once built, the control takes the data at once. Before that, the data waits for
		// createControl.
		if (control != null && !control.isDisposed()) {
			control.setLayoutData(layoutData);
		}
	}

	/**
	 * @return the top control, or null before it is built
	 */
	public Control getControl() {
		return control;
	}

	@Override
	public void dispose() {
		if (control != null && !control.isDisposed()) {
			control.dispose();
		}
		// Clearing the reference makes a second dispose do nothing and getControl return null.
		control = null;
	}
}
