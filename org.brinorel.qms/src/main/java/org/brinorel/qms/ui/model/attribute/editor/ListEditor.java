package org.brinorel.qms.ui.model.attribute.editor;

import org.brinorel.qms.ui.widget.IWidgetSettings;

/**
 * Edits a property chosen from a list; its value is the array of the items selected.
 */
public class ListEditor extends PropertyEditor {

	private boolean singleSelection;

	public ListEditor(IWidgetSettings settings) {
		super(settings);
	}

	@Override
	protected QMSFieldEditor createFieldEditor() {
		ListFieldEditor fieldEditor = new ListFieldEditor();
		fieldEditor.setSingleSelection(singleSelection);
		return fieldEditor;
	}

	/**
	 * @param singleSelection whether only one item can be selected
	 */
	public void setSingleSelection(boolean singleSelection) {
		// Read only when the field editor is created, so a field editor that already exists keeps
		// its selection mode.
		this.singleSelection = singleSelection;
	}
}
