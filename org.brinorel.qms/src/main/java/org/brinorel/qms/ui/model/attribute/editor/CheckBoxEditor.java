package org.brinorel.qms.ui.model.attribute.editor;

import org.brinorel.qms.ui.widget.IWidgetSettings;

/**
 * Edits a property that is on or off.
 */
public class CheckBoxEditor extends PropertyEditor {

	public CheckBoxEditor(IWidgetSettings settings) {
		super(settings);
	}

	/**
	 * A check box field, whose value is a Boolean.
	 */
	@Override
	protected QMSFieldEditor createFieldEditor() {
		return new CheckBoxFieldEditor();
	}
}
