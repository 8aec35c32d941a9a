/*
 * Contract for comparing incoming answers with a stored topic, returning an int.
 */
package com.eldano.jraven.topic;

import java.util.Map;

import org.brinorel.cart.dao.dt.Topic;

public interface IReasonForAssessmentComparatorWithMapAndTopic {
	
	public int compare(Map<String, String> answers, Topic topicPojo);
}
