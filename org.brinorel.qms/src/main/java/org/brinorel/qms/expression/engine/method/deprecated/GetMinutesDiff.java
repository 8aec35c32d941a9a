/*
 * Returns the difference in minutes between two date-and-time pairs, taking the arguments in the
 * order time1, date1, time2, date2 and then the date format. Once all four values pass DateUtils
 * validation, each date is parsed, given its hour and minute with setHrMin and compared at
 * Calendar.MINUTE granularity. Unlike GetHours, a failure during parsing is rethrown as an
 * ExpressionEngineException that carries the class name and the cause, rather than being turned
 * into 0.
 */
package org.brinorel.qms.expression.engine.method.deprecated;

import java.util.Calendar;
import java.util.Date;

import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.expression.engine.method.Method;
import org.brinorel.qms.expression.engine.utils.DateUtils;

public class GetMinutesDiff extends Method {

	@Override
	protected Integer internalExecute(Context context)
			throws ExpressionEngineException {
		
		int _timeIndex1 = 0;
	    int _dateIndex1 = 1;

	    int _timeIndex2 = 2;
	    int _dateIndex2 = 3;

	    int _dateFormatIndex = 4;

		String timeStr1 = parseSingleValueArgument(_timeIndex1);
		String dateStr1 = parseSingleValueArgument(_dateIndex1);

		String timeStr2 = parseSingleValueArgument(_timeIndex2);
		String dateStr2 = parseSingleValueArgument(_dateIndex2);

		String dateFormat = parseSingleValueArgument(_dateFormatIndex);

		// One invalid value rejects the whole call with an INFO-severity exception that lists both
		// dates and both times.
		if (!(DateUtils.isValidDate(dateStr1, dateFormat)) || !(DateUtils.isValidDate(dateStr2, dateFormat)) || !(DateUtils.isValidTime(timeStr1)) || !(DateUtils.isValidTime(timeStr2))) {
			throw createMethodException("One of the dates or times received are not valid "+dateStr1+ " , "+dateStr2+" , "+ timeStr1 + " , " + timeStr2, ExpressionEngineException.Severity.INFO);
		}
		return handleDatesWithMinutes(timeStr1, dateStr1, timeStr2, dateStr2, dateFormat);

	}
	
	private int handleDatesWithMinutes(String timeStr1, String dateStr1, String timeStr2, String dateStr2, String dateFormat) throws ExpressionEngineException {
        int diff = 0;
        try {
            Date date1 = DateUtils.getDate(dateStr1, dateFormat);
            Date date2 = DateUtils.getDate(dateStr2, dateFormat);

            date1 = DateUtils.setHrMin(date1, timeStr1);
            date2 = DateUtils.setHrMin(date2, timeStr2);

            // The times are set before this call, so the minute difference includes the time of
            // day on each side.
            diff = DateUtils.fieldDifference(date1, date2, Calendar.MINUTE);
        } catch (Exception e) {
            throw new ExpressionEngineException("Exception Occurred in method: "+getClass().getName(),e);
        }
        return new Integer(diff);

    }

}
