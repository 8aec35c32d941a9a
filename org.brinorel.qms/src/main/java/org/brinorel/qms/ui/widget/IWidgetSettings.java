package org.brinorel.qms.ui.widget;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;

/**
 * The look shared by the controls of a form: colours and styles by key, for example
 * "Composite.Background", "Text.Background.Disabled", "Composite.Style", "Button.Style",
 * "Label.Style" and "Table.Style".
 */
public interface IWidgetSettings {

	/**
	 * @param key the colour key
	 * @return the colour, or null when the key is unknown
	 */
	Color getColor(String key);

	/**
	 * @param key the style key
	 * @return the SWT style bits, or -1 when the key is unknown
	 */
	int getStyle(String key);

	/**
	 * Gives the control the colours of these settings.
	 * @param control the control
	 */
	void setupControl(Control control);
}
