package org.brinorel.qms.ui.model.attribute.editor;

import org.brinorel.qms.ui.widget.IWidgetSettings;

/**
 * Edits a date.
 */
public class DateEditor extends PropertyEditor {

	/**
	 * Date only unless setDateOnly(false) is called before the field editor is made.
	 */
	private boolean dateOnly = true;

	public DateEditor(IWidgetSettings settings) {
		super(settings);
	}

	@Override
	protected QMSFieldEditor createFieldEditor() {
		// This is decided when the field editor is made, so a later setDateOnly does not change an
		// existing field.
		return dateOnly ? new DateFieldEditor() : new DateTimeFieldEditor();
	}

	/**
	 * @param dateOnly whether the time is left out; takes effect when the field editor is created
	 */
	public void setDateOnly(boolean dateOnly) {
		this.dateOnly = dateOnly;
	}
}
