package org.brinorel.qms.topic.ui.forms.editors;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.DatamodelFactory;
import org.brinorel.qms.datamodel.Display;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.topic.ui.command.TopicEditingDomain;
import org.brinorel.qms.ui.model.attribute.IListContentProvider;
import org.brinorel.qms.ui.model.attribute.adapter.DefaultComboBoxValueAdapter;
import org.eclipse.emf.edit.command.SetCommand;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;

/**
 * The value of a form editor for a question: the answers selected for the question, in the form
 * its editor shows them. A value entered is stored into the question at once, through a command
 * of the editing domain when there is one; {@link #load()} reads the value from the question.
 * <ul>
 * <li>A question whose answer is entered (text, number, date...) has the text of its answer.</li>
 * <li>A combo has the name of the answer selected; its choices are the names of the answers,
 * shown by their descriptions.</li>
 * <li>A list has the descriptions of the answers selected.</li>
 * <li>A single check box has {@link Boolean#TRUE} when an answer is selected.</li>
 * </ul>
 */
public class FormEditorValueAdapter extends DefaultComboBoxValueAdapter {

	private TopicEditingDomain editingDomain;

	/**
	 * Set during load: setValue fires the value listener, and without the flag reading the
	 * question would store it straight back.
	 */
	private boolean loading;

	public FormEditorValueAdapter() {
		addValueChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if (!loading) {
					store();
				}
			}
		});
	}

	/**
	 * @param editingDomain the domain whose commands change the question; null changes it directly
	 */
	public void setEditingDomain(TopicEditingDomain editingDomain) {
		this.editingDomain = editingDomain;
	}

	public TopicEditingDomain getEditingDomain() {
		return editingDomain;
	}

	/**
	 * @return the display of the question, or null when there is no question
	 */
	protected Display getDisplay() {
		return getQuestion() == null ? null : getQuestion().getDisplayType();
	}

	@Override
	public Object defaultEmptyValue() {
		Display display = getDisplay();
		// Each empty value has the form toValue gives for that display; a null display gives "".
		if (display == Display.LIST) {
			return new String[0];
		}
		if (display == Display.CHECKBOX_2STATE || display == Display.CHECKBOX_OSTATE) {
			return Boolean.FALSE;
		}
		return ""; //$NON-NLS-1$
	}

	/**
	 * Reads the value from the answers selected for the question.
	 */
	@Override
	public void load() {
		Question question = getQuestion();
		if (question == null) {
			return;
		}
		// Reset in finally, so a failing setValue does not stop later edits from being stored.
		loading = true;
		try {
			setValue(toValue(question.getSelected()));
		} finally {
			loading = false;
		}
	}

	/**
	 * Selects for the question the answers of the value.
	 */
	@Override
	public void store() {
		Question question = getQuestion();
		if (question == null) {
			return;
		}
		List<Answer> answers = toAnswers(getValue());
		// Nothing is run when the answers are unchanged. toAnswers reuses an answer already
		// selected, so entering the same text again compares equal and no command is added.
		if (answers.equals(question.getSelected())) {
			return;
		}
		if (editingDomain != null) {
			// Through the command stack, the whole selection is replaced in one step that can be
			// undone.
			editingDomain.getCommandStack().execute(new SetCommand(editingDomain, question,
					question.eClass().getEStructuralFeature("selected"), answers)); //$NON-NLS-1$
		} else {
			// Without a domain the list is changed in place, cleared then refilled.
			question.getSelected().clear();
			question.getSelected().addAll(answers);
		}
	}

	/**
	 * @param selected the answers selected
	 * @return the value that shows them
	 */
	protected Object toValue(List<Answer> selected) {
		Display display = getDisplay();
		if (display == Display.LIST) {
			List<String> descriptions = new ArrayList<String>();
			for (Answer answer : selected) {
				descriptions.add(answer.getDescription());
			}
			return descriptions.toArray(new String[descriptions.size()]);
		}
		if (display == Display.CHECKBOX_2STATE || display == Display.CHECKBOX_OSTATE) {
			// Any selected answer gives TRUE, whichever it is.
			return Boolean.valueOf(!selected.isEmpty());
		}
		// Only the first answer's name is shown; a null name shows "".
		return selected.isEmpty() || selected.get(0).getName() == null ? "" : selected.get(0).getName(); //$NON-NLS-1$
	}

	/**
	 * @param value a value
	 * @return the answers it selects: answers of the question, or for an entered value a new answer
	 *         holding it
	 */
	protected List<Answer> toAnswers(Object value) {
		Question question = getQuestion();
		List<Answer> answers = new ArrayList<Answer>();
		// Each item is matched to an answer by description; items that match none are dropped, so
		// an empty or unmatched array selects nothing.
		if (value instanceof Object[]) {
			for (Object o : (Object[]) value) {
				Answer answer = findByDescription(String.valueOf(o));
				if (answer != null) {
					answers.add(answer);
				}
			}
		} else if (value instanceof Boolean) {
			// TRUE selects the question's first answer; FALSE, or a question with no answers,
			// selects none.
			if (((Boolean) value).booleanValue() && !question.getAnswer().isEmpty()) {
				answers.add(question.getAnswer().get(0));
			}
		} else if (value != null && value.toString().trim().length() > 0) {
			// Null or blank text selects nothing; other text is used untrimmed.
			String text = value.toString();
			Answer answer = findByName(question.getSelected(), text);
			if (answer == null) {
				answer = findByName(question.getAnswer(), text);
			}
			// Only SUBJECT_VALUES displays make a new answer, holding the text as name and
			// description; on other displays text naming no answer selects nothing.
			if (answer == null && Display.SUBJECT_VALUES.contains(question.getDisplayType())) {
				answer = DatamodelFactory.eINSTANCE.createAnswer();
				answer.setName(text);
				answer.setDescription(text);
			}
			if (answer != null) {
				answers.add(answer);
			}
		}
		return answers;
	}

	private static Answer findByName(List<Answer> answers, String name) {
		for (Answer answer : answers) {
			// An exact, case-sensitive match, unlike findByDescription, which trims both sides.
			if (name.equals(answer.getName())) {
				return answer;
			}
		}
		return null;
	}

	/**
	 * @param description a description, blanks around it left out
	 * @return the answer of the question with that description, or null
	 */
	protected Answer findByDescription(String description) {
		// Needs a question; an answer with a null description never matches.
		for (Answer answer : getQuestion().getAnswer()) {
			if (answer.getDescription() != null && answer.getDescription().trim().equals(description.trim())) {
				return answer;
			}
		}
		return null;
	}

	/**
	 * The choices of a combo are the names of the answers, and those of a list their
	 * descriptions.
	 */
	@Override
	protected IListContentProvider createListContentProvider(Object object) {
		return new IListContentProvider() {
			@Override
			public Object[] getElements(Object inputElement) {
				Question question = getQuestion();
				if (question == null) {
					return new Object[0];
				}
				List<String> elements = new ArrayList<String>();
				for (Answer answer : question.getAnswer()) {
					// A combo offers names so its value matches toAnswers directly; the label
					// provider shows their descriptions.
					elements.add(getDisplay() == Display.LIST ? answer.getDescription() : answer.getName());
				}
				return elements.toArray();
			}
		};
	}

	/**
	 * A choice that is the name of an answer shows its description.
	 */
	@Override
	protected ILabelProvider createLabelProvider() {
		return new LabelProvider() {
			@Override
			public String getText(Object element) {
				Question question = getQuestion();
				Answer answer = question == null ? null : findByName(question.getAnswer(), String.valueOf(element));
				// Without a question, or for a choice naming no answer, the element's own text is
				// shown.
				return answer == null ? super.getText(element) : answer.getDescription();
			}
		};
	}
}
