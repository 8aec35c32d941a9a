/*
 * Gives comparators a calculator field that starts null for subclasses to assign.
 */
package com.eldano.jraven.topic;

public abstract class AbstractReasonForAssessmentComparatorWithMapAndTopic implements IReasonForAssessmentComparatorWithMapAndTopic {
	
	protected IReasonForAssessmentCalculator rfac = null;
}
