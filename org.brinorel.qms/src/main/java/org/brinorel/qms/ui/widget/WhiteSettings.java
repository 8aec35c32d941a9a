package org.brinorel.qms.ui.widget;

import org.eclipse.swt.SWT;

/**
 * The forms look: white backgrounds.
 */
public class WhiteSettings extends DefaultSettings {

	public WhiteSettings() {
		// Only the composite background changes. "Text.Background.Disabled" stays the widget
		// background.
		putColor("Composite.Background", SWT.COLOR_WHITE); //$NON-NLS-1$
	}
}
