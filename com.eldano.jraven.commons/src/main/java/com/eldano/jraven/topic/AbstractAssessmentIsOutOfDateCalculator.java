package com.eldano.jraven.topic;

import com.eldano.qutf.topic.text.SubmissionSpecificationToDisplayDateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.qms.exception.ExceptionHandler;

/**
 *
 * Encapsulates the logic that determines if an assessment's target date
 *
 * lies further in the past than the retention period.
 */
public abstract class AbstractAssessmentIsOutOfDateCalculator implements IAssessmentIsOutOfDateCalculator {
	
	protected final SimpleDateFormat displayDateFormatter = new SimpleDateFormat(Constants.DATE_FORMAT_DISPLAY);
	
	protected final SubmissionSpecificationToDisplayDateFormat sstddf = new SubmissionSpecificationToDisplayDateFormat();
	
	protected IReasonForAssessmentCalculator rfac = null;
	
	protected final boolean isOutOfDate(Date targetDate) {
		
		// The expiry date is "now"
		Date expiryDate = new Date();
		
		// Find out how many milliseconds have elapsed between the expiry date and target date
		long diff = expiryDate.getTime() - targetDate.getTime();
		
		// A target date exactly OUT_OF_DATE_IN_MILLIS old already counts as out of date. A target
		// date in the future gives a negative difference and stays current.
		if (diff >= IAssessmentIsOutOfDateCalculator.OUT_OF_DATE_IN_MILLIS) {
			return true;
		}
		return false;
	}
	
	public final boolean isOutOfDate(Topic topicPojo) {
		boolean isOutOfDate = false;
		// If the target date cannot be parsed, the exception is reported and not rethrown, so the
		// topic is treated as not out of date.
		try {
			Date targetDate = rfac.getTargetDate(topicPojo);
			isOutOfDate = isOutOfDate(targetDate);
		} catch (ParseException e) {
			ExceptionHandler.handleException(e,
					this.getClass().getName(), false);
		}
		return isOutOfDate;
	}
}
