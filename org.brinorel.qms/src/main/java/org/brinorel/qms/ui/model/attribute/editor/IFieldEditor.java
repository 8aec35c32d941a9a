package org.brinorel.qms.ui.model.attribute.editor;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * The controls that show and take the value of a property.
 */
public interface IFieldEditor {

	/**
	 * Creates the controls on the first call and returns the same ones afterwards.
	 * @param parent the parent, laid out in a two-column grid
	 * @return the label part and the input part
	 */
	Control[] getControls(Composite parent);
}
