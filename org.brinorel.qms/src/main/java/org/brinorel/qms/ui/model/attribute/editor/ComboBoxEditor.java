package org.brinorel.qms.ui.model.attribute.editor;

import org.brinorel.qms.ui.widget.IWidgetSettings;

/**
 * Edits a property chosen from a combo.
 */
public class ComboBoxEditor extends PropertyEditor {

	public ComboBoxEditor(IWidgetSettings settings) {
		super(settings);
	}

	/**
	 * A combo field; its choices come from the input when that is a DefaultComboBoxValueAdapter.
	 */
	@Override
	protected QMSFieldEditor createFieldEditor() {
		return new ComboBoxFieldEditor();
	}
}
