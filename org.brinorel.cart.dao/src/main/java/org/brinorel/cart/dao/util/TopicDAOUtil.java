/*
 * Provides lookups over in-memory sets of Answer and Measure objects, each a linear scan that
 * leaves the input unchanged.
 */
package org.brinorel.cart.dao.util;

import java.util.HashSet;
import java.util.Set;

import org.brinorel.cart.dao.dt.Answer;
import org.brinorel.cart.dao.dt.Measure;

public class TopicDAOUtil {

	/**
	 * Returns the first answer in iteration order whose name equals the code case-sensitively, or
	 * null when none does.
	 */
	public static Answer getAnswer(String assignedCode, Set<Answer> daoAnswers) {
		for (Answer answer : daoAnswers) {
			if (answer.getName().equals(assignedCode)) {
				return answer;
			}
		}

		return null;
	}

	public static Measure getMeasure(String assignedCode, Set<Measure> daoMeasures) {
		for (Measure measure : daoMeasures) {
			if (measure.getName().equals(assignedCode)) {
				return measure;
			}
		}

		return null;
	}
	
	/**
	 * Matches question codes ignoring case and returns a new set, which is empty when nothing
	 * matches.
	 */
	public static Set<Answer> getAnswerForQuestion(String assignedCode, Set<Answer> daoAnswers) {
		Set<Answer> results = new HashSet<Answer>();
		
		for (Answer answer : daoAnswers) {
			if (answer.getQuestionCode().equalsIgnoreCase(assignedCode)) {
				results.add(answer);
			}
		}
		
		return results;
	}
	
	/**
	 * Unlike getAnswerForQuestion, compares case-sensitively with the code on the left, so answers
	 * with a null question code are simply skipped.
	 */
	public static Set<Answer> getChildAnswerForQuestion (String assignedCode, Set<Answer> daoAnswers) {
		Set<Answer> results = new HashSet<Answer>();
		
		for (Answer answer : daoAnswers) {
			if (assignedCode.equals(answer.getQuestionCode())) {
				results.add(answer);
			}
		}
		
		return results;
	}
	
	public static Set<Answer> getAnswerForRow(int rowId, Set<Answer> daoAnswers) {
		Set<Answer> results = new HashSet<Answer>();
		
		for (Answer answer : daoAnswers) {
			if (answer.getRowId() == rowId) {
				results.add(answer);
			}
		}
		
		return results;
	}
}
