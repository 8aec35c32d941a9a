/*
 * Returns TRUE only when the first date argument is strictly earlier than the reference date, with
 * both parsed using the format given as argument 2. Both strings are first checked with
 * DateUtils.isValidDateNoCheck, and an INFO method exception is thrown if either is rejected; they
 * are then parsed with getDate.
 */
package org.brinorel.qms.expression.engine.method.deprecated;

import java.util.Date;

import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.expression.engine.method.Method;
import org.brinorel.qms.expression.engine.utils.DateUtils;

public class IsDateBeforeAnother extends Method {

	@Override
	protected Boolean internalExecute(Context context)
			throws ExpressionEngineException {
		int beforeDateIndex = 0;
		int refDateIndex = 1;
		int dateFormatIndex = 2;

		Boolean retValue = Boolean.FALSE;

		String beforeDateStr = parseSingleValueArgument(beforeDateIndex);
		String refDateStr = parseSingleValueArgument(refDateIndex);
		String format = parseSingleValueArgument(dateFormatIndex);

		if (!(DateUtils.isValidDateNoCheck(beforeDateStr, format) && DateUtils.isValidDateNoCheck(refDateStr, format))) {
			throw createMethodException("One of the dates received is not valid " + beforeDateStr + " " + refDateStr,
					ExpressionEngineException.Severity.INFO);
		}

		Date beforeDt = null;
		Date refDt = null;
		// Parse errors here are printed rather than rethrown.
		try {
			beforeDt = DateUtils.getDate(beforeDateStr, format);
			refDt = DateUtils.getDate(refDateStr, format);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Equal dates give FALSE because Date.before is strict.
		if (beforeDt.before(refDt)) {
			retValue = Boolean.TRUE;
		}
		return retValue;
	}

}
