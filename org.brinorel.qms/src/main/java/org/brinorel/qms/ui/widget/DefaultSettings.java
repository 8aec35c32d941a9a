package org.brinorel.qms.ui.widget;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/**
 * The platform look: the system widget background and plain styles.
 */
public class DefaultSettings implements IWidgetSettings {

	/**
	 * Keys map to SWT style bits. An absent key makes getStyle return -1.
	 */
	private final Map<String, Integer> styles = new HashMap<String, Integer>();
	/**
	 * Holds SWT.COLOR_* constants rather than Color objects. The system colours they give are
	 * owned by the display and must not be disposed.
	 */
	private final Map<String, Integer> colors = new HashMap<String, Integer>();

	public DefaultSettings() {
		styles.put("Composite.Style", SWT.NONE); //$NON-NLS-1$
		styles.put("Label.Style", SWT.NONE); //$NON-NLS-1$
		styles.put("Button.Style", SWT.PUSH); //$NON-NLS-1$
		styles.put("Table.Style", SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL); //$NON-NLS-1$
		colors.put("Composite.Background", SWT.COLOR_WIDGET_BACKGROUND); //$NON-NLS-1$
		colors.put("Text.Background.Disabled", SWT.COLOR_WIDGET_BACKGROUND); //$NON-NLS-1$
	}

	/**
	 * Sets the system colour used for a key.
	 * @param key the colour key
	 * @param systemColor one of the SWT.COLOR_* constants
	 */
	protected void putColor(String key, int systemColor) {
		colors.put(key, systemColor);
	}

	@Override
	public Color getColor(String key) {
		Integer color = colors.get(key);
		if (color == null) {
			return null;
		}
		return Display.getDefault().getSystemColor(color);
	}

	@Override
	public int getStyle(String key) {
		Integer style = styles.get(key);
		// -1 marks an unknown key, because 0 is SWT.NONE and a real style.
		return style == null ? -1 : style;
	}

	/**
	 * Input controls, check boxes and radio buttons among them, keep their own background (GTK draws
	 * no tick in a box given one); every other control gets the composite background.
	 */
	@Override
	public void setupControl(Control control) {
		// Null and disposed controls are skipped, since setting a colour on a disposed control
		// throws.
		if (control == null || control.isDisposed() || control instanceof Text || control instanceof Combo
				|| control instanceof List || control instanceof Table
				|| control instanceof Button && (control.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0) {
			return;
		}
		// When no "Composite.Background" colour is known, null resets the control to its default
		// background.
		control.setBackground(getColor("Composite.Background")); //$NON-NLS-1$
	}
}
