package org.brinorel.qms.view.handlers;

import java.util.LinkedHashMap;
import java.util.Map;

import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.module.util.TopicModelUtil;
import org.brinorel.qms.topic.Topic;
import org.brinorel.qms.topic.state.result.EditError;
import org.brinorel.qms.topic.state.result.SkipState;

/**
 * The state of a topic while it is shown: its questions by name, the skip state it started with and its edit
 * errors.
 */
public class ModelContext {

	/**
	 * Keeps the topic's order. A later question of the same name replaces the earlier one and
	 * takes its place.
	 */
	private final Map<String, Question> questions = new LinkedHashMap<String, Question>();

	private SkipState initState;

	private EditError editError;

	/**
	 * Indexes the questions of the topic, those of its grids too, by name.
	 */
	public void enumerateQuestions(Topic topic) {
		// Questions of a topic enumerated before are dropped.
		questions.clear();
		for (Question question : TopicModelUtil.getQuestions(topic, true)) {
			questions.put(question.getName(), question);
		}
	}

	/**
	 * @return the question of the name, once the questions are enumerated
	 */
	public Question getQuestion(String name) {
		// Null for an unknown name, or before enumerateQuestions.
		return questions.get(name);
	}

	public SkipState getInitState() {
		return initState;
	}

	public void setInitState(SkipState initState) {
		this.initState = initState;
	}

	public EditError getEditError() {
		return editError;
	}

	public void setEditError(EditError editError) {
		this.editError = editError;
	}
}
