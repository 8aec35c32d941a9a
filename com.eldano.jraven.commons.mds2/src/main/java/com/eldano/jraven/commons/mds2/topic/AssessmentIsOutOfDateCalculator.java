package com.eldano.jraven.commons.mds2.topic;

import com.eldano.jraven.topic.AbstractAssessmentIsOutOfDateCalculator;

import java.util.Date;
import java.util.Map;

/**
 * Tells whether the target date of an MDS 2.0 assessment lies further in the past than the
 * retention period.
 */
public class AssessmentIsOutOfDateCalculator extends AbstractAssessmentIsOutOfDateCalculator {

	public AssessmentIsOutOfDateCalculator() {
		super();
		// rfac supplies the target date that isOutOfDate compares with the retention period.
		this.rfac = new ReasonForAssessmentCalculator();
	}

	@Override
	public boolean isOutOfDate(Map<String, String> assessmentData) {
		// A record without a target date is not out of date.
		Date targetDate = this.rfac.getTargetDate(assessmentData);
		return targetDate != null && isOutOfDate(targetDate);
	}
}
