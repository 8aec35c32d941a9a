/*
 * Returns the difference in hours between two date-and-time pairs, taking the arguments in the
 * order time1, date1, time2, date2 and then a shared date format. All four values must pass
 * DateUtils validation, otherwise an INFO method exception is thrown. handleDatesWithHours then
 * parses each date, sets its hour and minute from the matching time and takes the Calendar.HOUR
 * field difference.
 */
package org.brinorel.qms.expression.engine.method.deprecated;

import java.util.Calendar;
import java.util.Date;

import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.expression.engine.exception.MethodException;
import org.brinorel.qms.expression.engine.method.Method;
import org.brinorel.qms.expression.engine.utils.DateUtils;

public class GetHours extends Method {

    @Override
    public Integer internalExecute(Context ctx) throws MethodException {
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

		// Validation runs before any parsing, so malformed input surfaces as an INFO exception
		// that names all four values.
		if (!(DateUtils.isValidDate(dateStr1, dateFormat)) || !(DateUtils.isValidDate(dateStr2, dateFormat)) || !(DateUtils.isValidTime(timeStr1)) || !(DateUtils.isValidTime(timeStr2))) {
			throw createMethodException("One of the dates or times received are not valid "+dateStr1+ " , "+dateStr2+" , "+ timeStr1 + " , " + timeStr2, ExpressionEngineException.Severity.INFO);
        }

        return handleDatesWithHours(timeStr1, dateStr1, timeStr2, dateStr2, dateFormat);
    }

	/**
	 * Any exception raised while parsing or combining is printed and swallowed, so the method
	 * returns 0 in that case.
	 */
	private int handleDatesWithHours(String timeStr1, String dateStr1, String timeStr2, String dateStr2, String dateFormat) {

		int diff = 0;
		try {
			Date date1 = DateUtils.getDate(dateStr1, dateFormat);
			Date date2 = DateUtils.getDate(dateStr2, dateFormat);

			// Each time has to be merged into its date before the comparison, so that the time of
			// day counts toward the hour difference.
			date1 = DateUtils.setHrMin(date1, timeStr1);
			date2 = DateUtils.setHrMin(date2, timeStr2);
			diff = DateUtils.fieldDifference(date1, date2, Calendar.HOUR);

		} catch (Exception e) {
			e.printStackTrace();
		}
        return new Integer(diff);
    }

}
