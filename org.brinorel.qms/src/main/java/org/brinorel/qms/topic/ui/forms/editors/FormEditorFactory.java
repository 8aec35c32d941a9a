package org.brinorel.qms.topic.ui.forms.editors;

import org.brinorel.qms.datamodel.Decision;
import org.brinorel.qms.datamodel.Display;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.ui.model.attribute.editor.GridFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.PropertyEditor;
import org.brinorel.qms.ui.model.attribute.editor.QMSFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.SimplePropertyEditorFactory;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.eclipse.swt.widgets.Composite;

/**
 * Makes the form editor of a question: the property editor for the way the question is shown (a
 * grid question shows its rows), holding the question's answers through a value adapter of the
 * adapter factory, and its controls.
 */
public class FormEditorFactory {

	private final FormEditorValueAdapterFactory adapterFactory;

	private final SimplePropertyEditorFactory editorFactory = new SimplePropertyEditorFactory();

	/**
	 * @param adapterFactory makes the value adapters of the editors
	 */
	public FormEditorFactory(FormEditorValueAdapterFactory adapterFactory) {
		this.adapterFactory = adapterFactory;
	}

	/**
	 * Makes the editor of a question and its controls on the parent.
	 * @param question the question
	 * @param parent the parent of the controls
	 * @param settings the look of the controls
	 * @param readOnly whether the user may not change the answers
	 * @return the property editor
	 */
	public PropertyEditor createEditor(Question question, Composite parent, IWidgetSettings settings, boolean readOnly) {
		PropertyEditor pe;
		if (question.getDisplayType() == Display.GRID) {
			pe = new PropertyEditor(settings) {
				@Override
				protected QMSFieldEditor createFieldEditor() {
					return new GridFieldEditor();
				}
			};
			pe.setQuestion(question);
			pe.setLabelText(question.getDescription());
			pe.setInput(adapterFactory.createEditorAdapter(question));
			pe.setEditable(!readOnly);
		} else {
			pe = editorFactory.createEditor(settings, question.getDisplayType().getValue(), question.getDescription(),
					adapterFactory.createEditorAdapter(question), readOnly, question);
		}
		pe.setRequired(question.getRequired() == Decision.TRUE);
		QMSFieldEditor fieldEditor = createFieldEditor(pe, parent);
		fieldEditor.setEnabled(question.getEnable() != Decision.FALSE);
		return pe;
	}

	/**
	 * Creates the controls of the editor.
	 * @param pe the property editor
	 * @param parent the parent of the controls
	 * @param enable508 whether the input gives its label as its accessible name
	 * @return the field editor
	 */
	protected QMSFieldEditor createFieldEditor(PropertyEditor pe, Composite parent, boolean enable508) {
		QMSFieldEditor fieldEditor = pe.getFieldEditor(parent);
		fieldEditor.setEnable508(enable508);
		fieldEditor.getControls(parent);
		return fieldEditor;
	}

	protected QMSFieldEditor createFieldEditor(PropertyEditor pe, Composite parent) {
		return createFieldEditor(pe, parent, false);
	}
}
