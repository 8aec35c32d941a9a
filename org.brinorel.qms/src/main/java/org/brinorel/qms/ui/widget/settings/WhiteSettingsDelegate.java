/*
 * Forwards every colour, style and control setup call unchanged to one private WhiteSettings, so
 * callers get the white composite background through this class without extending WhiteSettings.
 */
package org.brinorel.qms.ui.widget.settings;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.brinorel.qms.ui.widget.WhiteSettings;

/**
 * Settings that hand every call to a {@link WhiteSettings}.
 */
public class WhiteSettingsDelegate implements IWidgetSettings {

	private final IWidgetSettings delegate = new WhiteSettings();

	@Override
	public Color getColor(String key) {
		return delegate.getColor(key);
	}

	@Override
	public int getStyle(String key) {
		return delegate.getStyle(key);
	}

	@Override
	public void setupControl(Control control) {
		// Texts, combos, lists, tables, check boxes and radio buttons keep their own background.
		delegate.setupControl(control);
	}
}
