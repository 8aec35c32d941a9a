package org.brinorel.qms.ui.model.attribute.editor;

import org.brinorel.qms.ui.widget.IWidgetSettings;

/**
 * Edits a text property.
 */
public class StringEditor extends PropertyEditor {

	private boolean enableTrim = true;
	private int textLimit;

	public StringEditor(IWidgetSettings settings) {
		super(settings);
	}

	@Override
	protected QMSFieldEditor createFieldEditor() {
		// The cast holds only while PropertyEditor creates a StringFieldEditor; a subclass with
		// another field editor must override this, as PhoneEditor does.
		StringFieldEditor fieldEditor = (StringFieldEditor) super.createFieldEditor();
		fieldEditor.setEnableTrim(enableTrim);
		if (textLimit > 0) {
			fieldEditor.setMaxLength(textLimit);
		}
		return fieldEditor;
	}

	/**
	 * @param enableTrim whether the value leaves out leading and trailing blanks
	 */
	public void setEnableTrim(boolean enableTrim) {
		this.enableTrim = enableTrim;
		// getFieldEditor(null) creates the field editor now if none exists, without controls.
		if (getFieldEditor(null) instanceof StringFieldEditor) {
			((StringFieldEditor) getFieldEditor(null)).setEnableTrim(enableTrim);
		}
	}

	/**
	 * @param textLimit the most characters the text takes
	 */
	public void setTextLimit(int textLimit) {
		this.textLimit = textLimit;
		// Creates the field editor if needed; a limit of 0 or less sets none.
		getFieldEditor(null).setMaxLength(textLimit);
	}
}
