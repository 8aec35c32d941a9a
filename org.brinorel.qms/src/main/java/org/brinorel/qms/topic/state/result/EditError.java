package org.brinorel.qms.topic.state.result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brinorel.qms.edit.engine.data.EditResult;
import org.brinorel.qms.edit.engine.data.ValidationError;

/**
 * The edit errors of a topic, by the question they are about.
 */
public class EditError {

	/**
	 * Keeps the order in which questions first got errors. A question counts only while it is
	 * listed here, so clearing this list hides the stored errors, and a later add starts them
	 * afresh.
	 */
	private final List<String> questions = new ArrayList<String>();

	private final Map<String, EditResult> results = new HashMap<String, EditResult>();

	/**
	 * Adds the errors of a question, after those it has already.
	 */
	@SuppressWarnings("unchecked")
	public void add(String question, EditResult result) {
		EditResult known = results.get(question);
		if (known == null || !questions.contains(question)) {
			// The errors are copied, so later adds never change the caller's list. The data must
			// be a list of ValidationError.
			results.put(question, new EditResult(new ArrayList<ValidationError>((List<ValidationError>) result.getData())));
			if (!questions.contains(question)) {
				questions.add(question);
			}
		} else {
			((List<ValidationError>) known.getData()).addAll((List<ValidationError>) result.getData());
		}
	}

	/**
	 * @return the questions that have errors; clearing the list clears the errors
	 */
	public List<String> getQuestions() {
		return questions;
	}

	/**
	 * @return the errors of the question, or null when it has none
	 */
	@SuppressWarnings("unchecked")
	public List<ValidationError> getErrorListFor(String question) {
		return questions.contains(question) ? (List<ValidationError>) results.get(question).getData() : null;
	}

	/**
	 * @return the gravest severity among the errors of the question, -1 when it has none
	 */
	public int getSeverityFor(String question) {
		int severity = -1;
		List<ValidationError> errors = getErrorListFor(question);
		if (errors != null) {
			for (ValidationError error : errors) {
				// Errors of severity 2 and 0 give 2.
				severity = Math.max(severity, error.getSeverity());
			}
		}
		return severity;
	}
}
