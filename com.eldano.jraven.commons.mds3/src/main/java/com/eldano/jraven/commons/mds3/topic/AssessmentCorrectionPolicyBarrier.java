/*
 * Reports whether a correction moves an assessment's target date across a fixed control day. It
 * compares the target date in the incoming data, read through ReasonForAssessmentCalculator, with
 * the target date answer stored on the topic, and checks which side of the control day each date
 * falls on.
 */
package com.eldano.jraven.commons.mds3.topic;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.qms.exception.ExceptionHandler;

public class AssessmentCorrectionPolicyBarrier {
	/**
	 * Returns true only when exactly one date is on or after the control day. For example, a
	 * stored date before the control day and a new date after it gives true; two dates both after
	 * it gives false.
	 */
	public boolean doesCrossBarrier( Map<String, String> rfaData, Topic topicPojo ) {
		ReasonForAssessmentCalculator rfac = new ReasonForAssessmentCalculator();
		
		try {
			Date dtTo = rfac.getTargetDate(rfaData);
			
			String strFromDate = rfac.getTargetDateAnsValue(topicPojo, true);
			// The stored answer must be in MM-dd-yyyy form. A parse failure is passed to
			// ExceptionHandler and the method returns false.
			Date dtFrom = new SimpleDateFormat("MM-dd-yyyy").parse(strFromDate);
			
			if ( dtTo == null || dtFrom == null ) return false;
			
			Date dtControl = getControlDate();
			
			boolean dtFromGtEqTo = dtFrom.compareTo(dtControl) >= 0;
			boolean dtToGtEqTo = dtTo.compareTo(dtControl) >= 0;
			
			// the barrier is crossed when exactly one of the dates is on or after the control date
			if ( ( !dtFromGtEqTo && dtToGtEqTo ) ||
				 ( dtFromGtEqTo && !dtToGtEqTo ) ) {
				return true;
			}
		} catch (ParseException e) {
			ExceptionHandler.handleException(e, this.getClass().getSimpleName(), false);
		}
		return false;
	}

	/**
	 * Builds the control day in the default time zone with its time fields set to zero. A target
	 * date at midnight on that day therefore compares as equal and counts as on or after.
	 */
	private Date getControlDate() {
		Calendar calControl = new GregorianCalendar();
		int[] fieldsToZero = { Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND };
		
		calControl.set(Calendar.YEAR, 2019);
		calControl.set(Calendar.MONTH, Calendar.OCTOBER);
		calControl.set(Calendar.DATE,  1);
		for ( int i = 0; i < fieldsToZero.length; i++) {
			calControl.set(fieldsToZero[i], 0);
		}
		
		return calControl.getTime();
	}
}
