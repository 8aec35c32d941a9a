/*
 * Builds a property editor whose field is SSNFieldEditor, which shows the number through a
 * ###-##-#### mask.
 */
package org.brinorel.qms.ui.model.attribute.editor;

import org.brinorel.qms.ui.widget.IWidgetSettings;

/**
 * Edits a social security number.
 */
public class SSNEditor extends PropertyEditor {

	public SSNEditor(IWidgetSettings settings) {
		super(settings);
	}

	@Override
	protected QMSFieldEditor createFieldEditor() {
		return new SSNFieldEditor();
	}
}
