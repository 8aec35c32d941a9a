package org.brinorel.qms.topic.ui.forms.editors;

import java.util.ArrayList;
import java.util.List;

import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.ui.model.attribute.editor.ChoiceLight;

/**
 * The value of a check box list for a question: a {@link ChoiceLight} for each answer selected,
 * named by the answer's description and marked not assessed as the answer is.
 */
public class ListValueAdapter extends FormEditorValueAdapter {

	@Override
	public Object defaultEmptyValue() {
		// An empty array, never null, of the same type that toValue returns.
		return new ChoiceLight[0];
	}

	@Override
	protected Object toValue(List<Answer> selected) {
		ChoiceLight[] choices = new ChoiceLight[selected.size()];
		for (int i = 0; i < choices.length; i++) {
			Answer answer = selected.get(i);
			// A null description becomes an empty name, so no choice is built with a null name.
			choices[i] = new ChoiceLight(answer.getDescription() == null ? "" : answer.getDescription().trim()); //$NON-NLS-1$
			// Every choice built here is ticked, since only the selected answers are passed in.
			choices[i].setSelected(true);
			choices[i].setNotAssessed(answer.isNotAssessed());
		}
		return choices;
	}

	/**
	 * Marks each answer of the question selected, and not assessed, as its choice is.
	 */
	@Override
	protected List<Answer> toAnswers(Object value) {
		List<Answer> answers = new ArrayList<Answer>();
		// Any other value, null included, counts as no choice ticked, so every answer of the
		// question is cleared.
		ChoiceLight[] choices = value instanceof ChoiceLight[] ? (ChoiceLight[]) value : new ChoiceLight[0];
		for (Answer answer : getQuestion().getAnswer()) {
			boolean selected = false;
			boolean notAssessed = false;
			for (ChoiceLight choice : choices) {
				// Answers are matched by identity with the answer found from the choice's name.
				// When several choices match, the last one's not-assessed flag is kept.
				if (choice.getName() != null && answer == findByDescription(choice.getName())) {
					selected = true;
					notAssessed = choice.isNotAssessed();
				}
			}
			// Every answer of the question is written, so an answer with no matching choice is
			// unselected and its not-assessed flag cleared.
			answer.setSelected(selected);
			answer.setNotAssessed(notAssessed);
			if (selected) {
				answers.add(answer);
			}
		}
		return answers;
	}
}
