/*
 * Out-of-date check on answers; the abstract base compares elapsed milliseconds with
 * OUT_OF_DATE_IN_MILLIS.
 */
package com.eldano.jraven.topic;

import java.util.Map;

public interface IAssessmentIsOutOfDateCalculator {
	
	public static final long OUT_OF_DATE_IN_MILLIS = 63158400000L;
	
	boolean isOutOfDate(Map<String, String> answers);
}
