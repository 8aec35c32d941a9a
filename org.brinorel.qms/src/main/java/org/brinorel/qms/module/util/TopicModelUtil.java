package org.brinorel.qms.module.util;

import java.util.ArrayList;
import java.util.List;

import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.topic.Rule;
import org.brinorel.qms.topic.Topic;
import org.brinorel.qms.topic.util.DataModelUtil;

/**
 * Lookups in a topic model for the modules that run it.
 */
public class TopicModelUtil {

	private TopicModelUtil() {
	}

	/**
	 * @return whether the topic has a rule of the name
	 */
	public static boolean hasRule(Topic topic, String ruleName) {
		// A rule with no name never matches, not even a null ruleName.
		for (Rule rule : topic.getRule()) {
			if (rule.getName() != null && rule.getName().equals(ruleName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param withGridQuestions whether the questions of the grids that the answers hold are listed too, after their
	 *        question
	 * @return the questions of the topic
	 */
	public static List<Question> getQuestions(Topic topic, boolean withGridQuestions) {
		List<Question> questions = new ArrayList<Question>();
		for (Question question : DataModelUtil.getQuestions(topic)) {
			questions.add(question);
			if (withGridQuestions) {
				for (Answer answer : question.getAnswer()) {
					// Only one level: questions under the answers of a grid question are not
					// added.
					questions.addAll(answer.getQuestion());
				}
			}
		}
		return questions;
	}
}
