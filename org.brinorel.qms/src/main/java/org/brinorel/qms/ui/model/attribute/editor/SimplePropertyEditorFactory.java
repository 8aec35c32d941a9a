package org.brinorel.qms.ui.model.attribute.editor;

import org.brinorel.qms.datamodel.Display;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.ui.model.attribute.adapter.IModelPropertyEditorAdapter;
import org.brinorel.qms.ui.widget.IWidgetSettings;

/**
 * Creates the property editor for the way a question is shown ({@link Display}).
 */
public class SimplePropertyEditorFactory {

	/**
	 * @see #createEditor(IWidgetSettings, int, String, IModelPropertyEditorAdapter, boolean, Question)
	 */
	public PropertyEditor createEditor(IWidgetSettings settings, int display, String label,
			IModelPropertyEditorAdapter input) {
		// The question is the adapter's model object when that is a Question, else null.
		Question question = input != null && input.getModelObject() instanceof Question
				? (Question) input.getModelObject() : null;
		return createEditor(settings, display, label, input, false, question);
	}

	/**
	 * @param settings the look of the controls
	 * @param display the {@link Display} value of the question
	 * @param label the label
	 * @param input the value adapter
	 * @param readOnly whether the user may not change the value
	 * @param question the question edited
	 * @return the property editor
	 */
	public PropertyEditor createEditor(IWidgetSettings settings, int display, String label,
			IModelPropertyEditorAdapter input, boolean readOnly, Question question) {
		PropertyEditor pe = newEditor(settings, display);
		pe.setQuestion(question);
		pe.setLabelText(label);
		// A null input leaves the DefaultValueAdapter that getInput creates.
		if (input != null) {
			pe.setInput(input);
		}
		pe.setEditable(!readOnly);
		return pe;
	}

	private PropertyEditor newEditor(IWidgetSettings settings, int display) {
		// A display value matching no constant falls back to TEXT, edited by the default branch.
		Display kind = Display.TEXT;
		for (Display d : Display.values()) {
			// No break: if two constants shared a value, the later one would win.
			if (d.getValue() == display) {
				kind = d;
			}
		}
		switch (kind) {
		case CHECKBOX:
		case LIST2D:
			// Both kinds share the check-box list field editor in a plain property editor.
			return new PropertyEditor(settings) {
				@Override
				protected QMSFieldEditor createFieldEditor() {
					return new CheckBoxListFieldEditor();
				}
			};
		case COMBO:
			return new ComboBoxEditor(settings);
		case DATE:
		case DATE_ONLY:
		case DATE_NA:
		case DATE_ONGOING:
		case DATE_SKIPPED:
			return new DateEditor(settings);
		case TEXTAREA:
			return new PropertyEditor(settings) {
				@Override
				protected QMSFieldEditor createFieldEditor() {
					return new NoteFieldEditor();
				}
			};
		case LIST:
			return new ListEditor(settings);
		case SSN:
			return new SSNEditor(settings);
		case BIRTH:
			return new BirthDateEditor(settings);
		case PHONE:
			return new PhoneEditor(settings);
		case CHECKBOX_2STATE:
		case CHECKBOX_OSTATE:
			return new CheckBoxEditor(settings);
		case DISPLAYTEXT:
			return new PropertyEditor(settings) {
				@Override
				protected QMSFieldEditor createFieldEditor() {
					return new DisplayTextFieldEditor();
				}
			};
		// TEXT and every kind not listed above.
		default:
			return new StringEditor(settings);
		}
	}
}
