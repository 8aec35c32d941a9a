/*
 * Returns the number of years between two single-valued dates parsed with a shared format, always
 * as a non-negative integer. internalExecute rejects null, blank or format-invalid input with an
 * INFO method exception. handleSingleValidation parses both strings, takes the Calendar.YEAR field
 * difference and turns a negative result positive.
 */
package org.brinorel.qms.expression.engine.method.deprecated;

import java.math.BigDecimal;
import java.util.Calendar;

import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.annotation.Argument;
import org.brinorel.qms.expression.engine.annotation.Metainfo;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.expression.engine.method.Method;
import org.brinorel.qms.expression.engine.utils.DateUtils;

@Metainfo(name = "GetYears", core=true, result = Metainfo.Type.NUMBER 
		, methodType = Metainfo.MethodType.ALL,
		description = "Calculates and returns the difference in terms of years between the two dates." +
				"The returned difference is always a non-negative integer.",
		arguments = { @Argument (mask = "MM-dd-yyyy", description = "A date", type = Metainfo.Type.DATE),
				@Argument (mask = "MM-dd-yyyy", description = "Another date to compare.", type = Metainfo.Type.DATE),
				@Argument (mask = "", description = "A format of the dates.", type = Metainfo.Type.STRING)},
		usage = "ADMIT_DATE = 01-01-2006, BIRTHDATE= 01-01-1966, format= MM-dd-yyyy" +
				"Result = 40")
public class GetYears extends Method{

	@Override
	protected Integer internalExecute(Context context)
			throws ExpressionEngineException {
		int aDateIndex=0;
		
		int bDateIndex=1;
		
		int formatIndex=2;

		String aDateStr = parseSingleValueArgument(aDateIndex);
		
		String bDateStr = parseSingleValueArgument(bDateIndex);
		
		String format = parseSingleValueArgument(formatIndex);
		
		// Both dates must be present and non-blank, otherwise control falls through to the
		// exception after this block, so one message covers both missing and malformed values.
		if (aDateStr != null && aDateStr.trim().length()!=0) {
			if (bDateStr != null && bDateStr.trim().length()!=0) {
				if (! (DateUtils.isValidDate(aDateStr, format) && DateUtils.isValidDate(bDateStr, format)))
					throw createMethodException("One of the dates received are not valid "+aDateStr+ " , "+bDateStr, ExpressionEngineException.Severity.INFO);
				else
					return handleSingleValidation(aDateStr, bDateStr, format);
			}
		} 
		throw createMethodException("One of the dates received are not valid "+aDateStr+ " , "+bDateStr, ExpressionEngineException.Severity.INFO);

	}

	private Integer handleSingleValidation(String aDate, String bDate,
			String format) throws ExpressionEngineException {
		int diff = 0;
		// A parse failure is wrapped in an ExpressionEngineException with the class name and the
		// cause, instead of returning 0.
		try {
			diff = DateUtils.fieldDifference(DateUtils.getDate(aDate, format),
					DateUtils.getDate(bDate, format), Calendar.YEAR);
		} catch (Exception e) {
			throw new ExpressionEngineException("Exception Occurred in method"+getClass().getName(),e);
		}
		// the result is always reported as a non-negative number of years
		if(diff<0){
			// The usage example is 01-01-2006 against 01-01-1966, giving 40; if fieldDifference
			// returns -40 for a pair, 40 is returned here.
			return new Integer(new BigDecimal(diff).abs().intValue());
		}
		return new Integer(diff);
	}

}
