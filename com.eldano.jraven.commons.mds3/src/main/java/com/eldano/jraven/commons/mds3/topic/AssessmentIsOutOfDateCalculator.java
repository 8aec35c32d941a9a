/*
 * Decides whether an incoming assessment's target date is out of date, using the inherited
 * Date-based check. It picks the target date item through ReasonForAssessmentCalculator, formats
 * that item's value for display with the inherited formatter, parses the display string strictly,
 * and passes the result on.
 */
package com.eldano.jraven.commons.mds3.topic;

import com.eldano.jraven.topic.AbstractAssessmentIsOutOfDateCalculator;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.brinorel.qms.exception.ExceptionHandler;

public class AssessmentIsOutOfDateCalculator extends AbstractAssessmentIsOutOfDateCalculator {

	/**
	 * The casts in isOutOfDate rely on rfac being this ReasonForAssessmentCalculator.
	 */
	public AssessmentIsOutOfDateCalculator() {
		super();
		this.rfac = new ReasonForAssessmentCalculator();
	}

	@Override
	public boolean isOutOfDate( Map<String, String> assessmentData ) {
		boolean isOutOfDate = false;
		List<String> results = new ArrayList<String>();
		// Transaction type "3" selects the finder-record variant of the target date item id.
		boolean fromFinderRecord = "3".equals(((ReasonForAssessmentCalculator)this.rfac).getTransactionTypeAssessmentValue(assessmentData));
		String targetDateItemId = ((ReasonForAssessmentCalculator)this.rfac).getTargetDateItemId(assessmentData, fromFinderRecord);
		String targetDateDisplayStr = StringUtils.stripToEmpty(assessmentData.get(targetDateItemId));
		String strTargetDate = null;
		try {
			strTargetDate = this.sstddf.format(targetDateDisplayStr, targetDateItemId, results);
			// With lenient parsing off, an impossible date such as month 13 throws ParseException.
			// That is handled, and the method returns false.
			this.displayDateFormatter.setLenient(false);
			
			//using the display date to perform the calculation
			Date targetDate = this.displayDateFormatter.parse(strTargetDate);
			// Delegates to the inherited overload that takes a Date.
			isOutOfDate = isOutOfDate(targetDate);
		} catch (ParseException e) {
			ExceptionHandler.handleException(e, this.getClass().getName(), false);
		}
		
		return isOutOfDate;
	}
}
