/*
 * Returns TRUE only when a date argument, parsed with the given format, lies strictly after the
 * moment of the call. Missing or blank dates, and dates that isGoodDate rejects, return FALSE,
 * while a date that fails DateUtils.isValidDate raises an INFO exception. The checks run in that
 * order, so blank input never reaches validation.
 */
package org.brinorel.qms.expression.engine.method.deprecated;

import java.util.Date;

import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.expression.engine.exception.MethodException;
import org.brinorel.qms.expression.engine.method.Method;
import org.brinorel.qms.expression.engine.utils.DateUtils;

public class IsFutureDate extends Method {

	@Override
	protected Object internalExecute(Context context) throws MethodException {
		int futureDateIndex = 0;
		int dateFormatIndex = 1;

		Boolean retValue = Boolean.TRUE;

		String futureDateStr = parseSingleValueArgument(futureDateIndex);
		String format = parseSingleValueArgument(dateFormatIndex);

		// Captured once per call, including the current time of day.
		Date today = new Date();

		if (!isDataEntered(futureDateStr)){
			return Boolean.FALSE;
		}

		if (isBlankDate(futureDateStr)) {
			return Boolean.FALSE;
		}

		if (!DateUtils.isValidDate(futureDateStr, format)) {
			throw createMethodException("The date received is not valid " + futureDateStr, ExpressionEngineException.Severity.INFO);
		}
		if (!isGoodDate(futureDateStr, format)) {
			return Boolean.FALSE;
		}
		Date futureDt = getDate(futureDateStr, format);
		
		if (!futureDt.after(today)) {
			retValue = Boolean.FALSE;
		}

		return retValue;
	}

}
