package org.brinorel.qms.ui.model.attribute.editor;

import org.eclipse.swt.widgets.Composite;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.ui.model.attribute.adapter.DefaultValueAdapter;
import org.brinorel.qms.ui.model.attribute.adapter.IModelPropertyEditorAdapter;
import org.brinorel.qms.ui.widget.IWidgetSettings;

/**
 * Edits one property as text. What the user enters goes through the field editor to the value
 * adapter, whose listeners are told of the change; a value set here is shown by the field editor
 * and handed to the adapter in the form the field gives back.
 */
public class PropertyEditor implements IPropertyEditor {

	private final IWidgetSettings settings;
	private IModelPropertyEditorAdapter input;
	/**
	 * Created on the first getFieldEditor call and kept until then as null.
	 */
	private QMSFieldEditor fieldEditor;
	private String labelText = ""; //$NON-NLS-1$
	private boolean required;
	private boolean editable = true;
	private Question question;

	public PropertyEditor(IWidgetSettings settings) {
		this.settings = settings;
	}

	/**
	 * @return the field editor of this kind of property editor
	 */
	protected QMSFieldEditor createFieldEditor() {
		return new StringFieldEditorEx();
	}

	@Override
	public QMSFieldEditor getFieldEditor(Composite parent) {
		// Settings made before this call are copied to the new field editor here; later setters
		// pass them on directly.
		if (fieldEditor == null) {
			fieldEditor = createFieldEditor();
			if (settings != null) {
				fieldEditor.setSettings(settings);
			}
			fieldEditor.setLabelText(labelText);
			fieldEditor.setQuestion(question);
			fieldEditor.setEditable(editable);
			// Without an owner the field editor reports no user changes and never takes the value
			// held.
			fieldEditor.setOwner(this);
		}
		return fieldEditor;
	}

	/**
	 * Called by the field editor once its controls exist: they show the value held, and the
	 * adapter takes the value in the form the field gives back.
	 */
	void controlsCreated() {
		// Show first, then read back: the adapter then holds the field's form, e.g. an empty phone
		// number becomes "(   )   -    ".
		fieldEditor.setValue(getInput().getValue());
		getInput().setValue(fieldEditor.getValue());
	}

	/**
	 * Called by the field editor when the user changed its value.
	 */
	void fieldChanged() {
		getInput().setValue(fieldEditor.getValue());
	}

	/**
	 * @return the value adapter; a {@link DefaultValueAdapter} until another is set
	 */
	@Override
	public IModelPropertyEditorAdapter getInput() {
		if (input == null) {
			input = new DefaultValueAdapter();
		}
		return input;
	}

	/**
	 * Sets the value adapter; a field editor already shown takes its choices from it.
	 */
	@Override
	public void setInput(IModelPropertyEditorAdapter input) {
		this.input = input;
		if (fieldEditor != null && fieldEditor.hasControls()) {
			// Items come from the new adapter before its value is shown, so a list can select
			// among them.
			fieldEditor.inputChanged();
			controlsCreated();
		}
	}

	@Override
	public Object getValue() {
		return getInput().getValue();
	}

	@Override
	public void setValue(Object value) {
		// With controls the value comes back in the field's form, e.g. "  a " becomes "a" when
		// trimming; without them it is kept as given.
		if (fieldEditor != null && fieldEditor.hasControls()) {
			fieldEditor.setValue(value);
			getInput().setValue(fieldEditor.getValue());
		} else {
			getInput().setValue(value);
		}
	}

	/**
	 * Tells the listeners of the value adapter again of the value held; the event carries the
	 * same object as old and new value.
	 */
	public void fireValueChanged() {
		// Other kinds of value adapter are not told.
		if (getInput() instanceof DefaultValueAdapter) {
			((DefaultValueAdapter) getInput()).fireValueChanged();
		}
	}

	@Override
	public Question getQuestion() {
		return question;
	}

	public void setQuestion(Question question) {
		this.question = question;
		if (fieldEditor != null) {
			fieldEditor.setQuestion(question);
		}
	}

	@Override
	public String getLabelText() {
		return labelText;
	}

	@Override
	public void setLabelText(String labelText) {
		this.labelText = labelText == null ? "" : labelText; //$NON-NLS-1$
		if (fieldEditor != null) {
			fieldEditor.setLabelText(this.labelText);
		}
	}

	public boolean isRequired() {
		return required;
	}

	/**
	 * @param required whether the property must have a value
	 */
	public void setRequired(boolean required) {
		this.required = required;
	}

	/**
	 * @param editable whether the user may change the value
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
		if (fieldEditor != null) {
			fieldEditor.setEditable(editable);
		}
	}

	@Override
	public void dispose() {
		// Only the controls are disposed; the field editor is kept, and its getControls creates
		// new controls.
		if (fieldEditor != null) {
			fieldEditor.dispose();
		}
	}
}
