package org.brinorel.qms.ui.forms;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.brinorel.qms.ui.widget.IWidgetSettings;

/**
 * A part of a screen that builds its controls on a parent and shows a model.
 */
public interface IForm {

	/**
	 * Builds the controls of this form.
	 * @param parent the parent composite
	 * @param settings the look of the controls
	 * @return the top control of this form
	 */
	Control createControl(Composite parent, IWidgetSettings settings);

	/**
	 * Hands the model to show to this form.
	 * @param model the model
	 */
	void initialize(Object model);

	/**
	 * Releases the controls of this form; calling it again does nothing.
	 */
	void dispose();
}
