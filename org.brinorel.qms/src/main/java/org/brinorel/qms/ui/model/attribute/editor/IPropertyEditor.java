package org.brinorel.qms.ui.model.attribute.editor;

import org.eclipse.swt.widgets.Composite;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.ui.model.attribute.adapter.IModelPropertyEditorAdapter;

/**
 * Edits one property: a label, a field editor and the value adapter that holds the value.
 */
public interface IPropertyEditor {

	/**
	 * @param parent the parent of the controls, used when they are created; may be null
	 * @return the field editor, created on the first call
	 */
	QMSFieldEditor getFieldEditor(Composite parent);

	/**
	 * The value adapter that holds the value of the property; setValue hands values to it.
	 */
	IModelPropertyEditorAdapter getInput();

	void setInput(IModelPropertyEditorAdapter input);

	/**
	 * The value as the value adapter holds it, which may be in the form the field gives back.
	 */
	Object getValue();

	/**
	 * Shows the value and hands it to the value adapter.
	 * @param value the value
	 */
	void setValue(Object value);

	Question getQuestion();

	String getLabelText();

	void setLabelText(String labelText);

	/**
	 * Disposes the controls of the field editor.
	 */
	void dispose();
}
