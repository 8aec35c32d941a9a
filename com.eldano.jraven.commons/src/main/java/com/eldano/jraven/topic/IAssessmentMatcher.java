package com.eldano.jraven.topic;

import java.util.Map;

import org.brinorel.cart.dao.dt.Topic;

public interface IAssessmentMatcher {
	
	/**
	 * Determines if the specified answers match the given topic.
	 * 
	 * @param answers
	 *            Map which contains the new source values
	 * @param topicPojo
	 *            Source values in the db
	 * @return A value of <code>true</code> if the new source matches the old
	 *         source; otherwise, <code>false</code>.
	 */
	abstract boolean doesMatch(Map<String, String> answers, Topic topicPojo);
}
