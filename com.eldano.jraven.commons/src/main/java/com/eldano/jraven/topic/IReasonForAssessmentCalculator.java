/*
 * Reason-for-assessment queries, mostly in pairs that read either an answers map or a stored
 * Topic.
 */
package com.eldano.jraven.topic;

import java.text.ParseException;
import java.util.Date;
import java.util.Map;

import org.brinorel.cart.dao.dt.Topic;

public interface IReasonForAssessmentCalculator {
	
	public Date getTargetDate(Map<String, String> answers);
	
	public boolean isActive(final Map<String, String> answers, final String demoAd);
	
	public boolean isInactivation(Map<String, String> answers);
	
	public boolean isInactivation(Topic topicPojo);
	
	/**
	 * Only this variant declares ParseException; AbstractAssessmentIsOutOfDateCalculator catches
	 * it and then reports the topic as not out of date.
	 */
	public Date getTargetDate(Topic topicPojo) throws ParseException;
	
	public boolean isNursingHome(final Map<String, String> answers);
	
	public boolean isNursingHome(Topic topicPojo);
	
	public boolean isSwingBed(final Map<String, String> answers);
	
	public boolean isSwingBed(Topic topicPojo);
}
