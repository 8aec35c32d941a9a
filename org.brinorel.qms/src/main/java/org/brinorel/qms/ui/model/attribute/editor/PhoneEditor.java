/*
 * Builds a property editor whose field is the masked PhoneFieldEditor, passing the settings
 * unchanged to the base editor.
 */
package org.brinorel.qms.ui.model.attribute.editor;

import org.brinorel.qms.ui.widget.IWidgetSettings;

/**
 * Edits a phone number.
 */
public class PhoneEditor extends StringEditor {

	public PhoneEditor(IWidgetSettings settings) {
		super(settings);
	}

	@Override
	protected QMSFieldEditor createFieldEditor() {
		return new PhoneFieldEditor();
	}
}
