/*
 * Computes the day difference between two single-valued date arguments parsed with a
 * caller-supplied format, and exposes it to expressions as a deprecated core method that returns a
 * number. internalExecute reads the three arguments and rejects blank or unparseable dates with an
 * INFO-severity method exception. Only after that does it pass the strings to
 * handleSingleValidation, which turns them into Date values and asks DateUtils for their
 * DAY_OF_YEAR field difference.
 */
package org.brinorel.qms.expression.engine.method.deprecated;

import java.util.Calendar;

import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.annotation.Argument;
import org.brinorel.qms.expression.engine.annotation.Metainfo;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.expression.engine.method.Method;
import org.brinorel.qms.expression.engine.utils.DateUtils;

@Metainfo(name = "GetDays", core = true, result = Metainfo.Type.NUMBER, methodType = Metainfo.MethodType.DEPRECATED, 
description = "Calculates the difference in days between date1 and date2, where neither date is in a grid. " +
		"Returns the number of days. " +
		"Returns a negative number if date1 is before date2. " +
		"Returns a positive number if date1 is after date2. " +
		"Removes from consideration dates that are 99-99-9999 or UTD.",  
arguments = {
			@Argument(mask = "MM-dd-yyyy", description = "Enter a date question code", type = Metainfo.Type.DATE),
		    @Argument(mask = "MM-dd-yyyy", description = "Enter another date question code", type = Metainfo.Type.DATE) ,
	        @Argument(mask = "", description = "Enter the format of the dates (MM-dd-yyyy)", type = Metainfo.Type.STRING)},
usage = "Example: GetDays(DTABX, ARRVLDATE)" +
		"DTABX = 07-02-2006" +
		"ARRVLDATE = 07-05-2006" +
		"result = -3"
)
public class GetDays extends Method {

    @Override
    public Integer internalExecute(Context ctx) throws ExpressionEngineException {
        int aDateIndex = 0;
        int bDateIndex = 1;
        int formatIndex = 2;

        String aDateStr = parseSingleValueArgument(aDateIndex);
        String bDateStr = parseSingleValueArgument(bDateIndex);

        String format = parseSingleValueArgument(formatIndex);

        // A null or blank value on either side skips both checks and reaches the same exception
        // thrown at the end, so only two non-blank, format-valid strings get to the calculation.
        if (aDateStr != null && aDateStr.trim().length() != 0) {
            if (bDateStr != null && bDateStr.trim().length() != 0) {
                if (!(DateUtils.isValidDate(aDateStr, format)
                        &&
                        DateUtils.isValidDate(bDateStr, format))) {
                    throw createMethodException("One of the dates received are not valid " + aDateStr + " , " + bDateStr, ExpressionEngineException.Severity.INFO);
                }
                return handleSingleValidation(aDateStr, bDateStr, format);
            }
        }
        throw createMethodException("One of the dates received are not valid " + aDateStr + " , " + bDateStr, ExpressionEngineException.Severity.INFO);

    }

    // Parse errors here are printed and swallowed, which leaves diff at 0, so a pair that passes
    // isValidDate but fails getDate yields 0 instead of an exception.
    private Integer handleSingleValidation(String aDate, String bDate, String format) {
        int diff = 0;
        try {
            // The sign follows the order of the arguments given to fieldDifference; in the usage
            // text, 07-02-2006 against 07-05-2006 gives -3.
            diff = DateUtils.fieldDifference(DateUtils.getDate(aDate, format), DateUtils.getDate(bDate, format), Calendar.DAY_OF_YEAR);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Integer(diff);
    }

}
