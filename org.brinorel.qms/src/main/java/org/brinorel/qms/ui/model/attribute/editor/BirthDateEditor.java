package org.brinorel.qms.ui.model.attribute.editor;

import org.brinorel.qms.ui.widget.IWidgetSettings;

/**
 * Edits a birth date, which may lack the day or the month: MM-dd-yyyy, MM-yyyy or yyyy.
 */
public class BirthDateEditor extends StringEditor {

	/**
	 * No format of its own is set here; the field is that of StringEditor.
	 */
	public BirthDateEditor(IWidgetSettings settings) {
		super(settings);
	}
}
