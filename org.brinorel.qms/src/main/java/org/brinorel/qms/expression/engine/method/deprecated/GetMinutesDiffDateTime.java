/*
 * Computes the minutes between a single date-time value and a separate date plus time, as DATETIME
 * minus (DATE + TIME), with each date parsed by its own format argument. executeDateTimeDiff
 * validates and parses the first value with format 1, validates the time, then validates and
 * parses the second date with format 2. It merges the time into that date and passes both Dates to
 * DateUtils.fieldDifference at minute granularity. The two validation helpers take an isGrid flag;
 * this class always passes false, which selects the strict branch.
 */
package org.brinorel.qms.expression.engine.method.deprecated;

import java.util.Calendar;
import java.util.Date;

import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.annotation.Argument;
import org.brinorel.qms.expression.engine.annotation.Metainfo;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.expression.engine.exception.MethodException;
import org.brinorel.qms.expression.engine.method.Method;
import org.brinorel.qms.expression.engine.utils.DateUtils;

@Metainfo(name = "GetMinutesDiffDateTime", core = false, result = Metainfo.Type.NUMBER, 
methodType = Metainfo.MethodType.ALL, 
description = "Calculates the difference in minutes between a DATETIME and a DATE and a TIME (combined). Returns an integer. " +
		"DATETIME - (DATE + TIME) ",
arguments = {@Argument(type = Metainfo.Type.DATETIME, mask="", description = "Enter a date-time question code."), 
		 @Argument(type = Metainfo.Type.DATE, mask="", description = "Enter other date question code."),
		 @Argument(type = Metainfo.Type.STRING, mask="", description = "Enter other time question code."),
		 @Argument(type = Metainfo.Type.STRING, mask="", description = "A format of the date-time."),
		 @Argument(type = Metainfo.Type.STRING, mask="", description = "A format of the other date.")},
usage = "GetMinutesDiffDateTime(DISCHGDT,ENCOUNTERDATE,ED Arrival Time,MM-dd-yyyy HH:mm,MM-dd-yyyy)")
public class GetMinutesDiffDateTime extends Method {
	
	@Override
	public Object internalExecute(Context ctx)
			throws ExpressionEngineException {
		return  executeDateTimeDiff(ctx);
	}
	
	// Argument indexes: 0 is the date-time, 1 the date, 2 the time, 3 the date-time format and 4
	// the date format.
	private Object executeDateTimeDiff(Context ctx) throws ExpressionEngineException {

		int DATE1_INDEX = 0;
		int DATE2_INDEX = 1;
		int TIME2_INDEX = 2;

		int FORMAT1_INDEX = 3;
		int FORMAT2_INDEX = 4;
		
		try {
			String date1Str = parseSingleValueArgument(DATE1_INDEX);
			Date date1 = null;
			applyDateValidationPolicy(date1Str, ctx, (String) getArguments()
					.get(FORMAT1_INDEX), false);
			// A UTD value leaves date1 null instead of being parsed, and the same guard is used
			// for date2 below.
			if (!isUTD(date1Str))
				date1 = DateUtils.getDate(date1Str, (String) getArguments()
						.get(FORMAT1_INDEX));
			String time2Str = parseSingleValueArgument(TIME2_INDEX);
			applyTimeValidationPolicy(time2Str, ctx, false);
			String date2Str = parseSingleValueArgument(DATE2_INDEX);
			Date date2 = null;
			applyDateValidationPolicy(date2Str, ctx, (String) getArguments()
					.get(FORMAT2_INDEX), false);
			if (!isUTD(date2Str))
				date2 = DateUtils.getDate(date2Str, (String) getArguments().get(
						FORMAT2_INDEX));
			// The time is merged only when both the date and the time are known, so a UTD time
			// leaves date2 as it was parsed from the date alone.
			if (!(isUTD(date2Str)) && !(isUTD(time2Str)))
				date2 = DateUtils.setHrMin(date2, time2Str);
			return new Integer(DateUtils.fieldDifference(date1, date2, Calendar.MINUTE));
		} catch (MethodException me){
			throw me;
		} catch (Exception e) {
			throw new ExpressionEngineException(e.getMessage());
		}
	}
	
	
	// In non-grid mode the date must pass isValidDate with the given format; grid mode also
	// accepts the literal UTD in any letter case.
	protected void applyDateValidationPolicy(String dateval, Context ctx, String format,
			boolean isGrid) throws MethodException {
		if (!isGrid) {
			if (!DateUtils.isValidDate(dateval, format))
				throw createMethodException("Date received is not valid "
						+ dateval, ExpressionEngineException.Severity.INFO);
		} else {
			if (!DateUtils.isValidDate(dateval, format)
					&& !dateval.equalsIgnoreCase("UTD"))
				throw createMethodException("Date received is not valid "
						+ dateval, ExpressionEngineException.Severity.INFO);
		}
	}

	// Times follow the same split: grid mode also lets through values that isIndeterminate
	// accepts.
	protected void applyTimeValidationPolicy(String time, Context ctx, boolean isGrid) throws MethodException {
		if (!isGrid) {
			if (!DateUtils.isValidTime(time))
				throw createMethodException(
						"Time received is not valid " + time,
						ExpressionEngineException.Severity.INFO);
		} else {
			if (!DateUtils.isValidTime(time) && !isIndeterminate(time))
				throw createMethodException(
						"Time received is not valid " + time,
						ExpressionEngineException.Severity.INFO);
		}
	}
}
