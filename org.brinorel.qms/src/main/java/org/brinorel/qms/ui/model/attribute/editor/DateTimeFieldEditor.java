package org.brinorel.qms.ui.model.attribute.editor;

/**
 * A date with its time: MM-dd-yyyy HH:mm.
 */
public class DateTimeFieldEditor extends DateFieldEditor {

	public DateTimeFieldEditor() {
		// This runs before the controls exist, so setDateOnly takes effect.
		setDateOnly(false);
	}
}
