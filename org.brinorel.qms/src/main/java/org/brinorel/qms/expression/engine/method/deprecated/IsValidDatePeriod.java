/*
 * Compares the span between two MM-dd-yyyy dates against a number of years, using a comparator
 * string. The dates are checked for entry and blankness (blankness by running the registered
 * IsBlankDate method), parsed, and subtracted as first minus second in milliseconds. The years are
 * turned into milliseconds with a fixed 365-day year, and both values go to the comparator helper.
 * A missing, blank or unparseable date returns TRUE.
 */
package org.brinorel.qms.expression.engine.method.deprecated;

import java.util.Calendar;
import java.util.Date;

import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.expression.engine.method.Method;

/**
 * Determines whether two date has an interval which is less than, equal to, or greater than a certain
 * number of years
 */
public class IsValidDatePeriod extends Method {

    /**
     * 86400 * 365 * 1000 = 31,536,000,000 ms; leap days are not counted, so a calendar year
     * spanning 29 February is 86,400,000 ms longer than this value.
     */
    private static final long MILLISECONDS_IN_A_YEAR = (86400 * 365 * 1000L);
    private static final long MILLISECONDS_IN_A_DAY = (86400 * 1000L);

    @Override
    protected Boolean internalExecute(Context context) throws ExpressionEngineException {

        int d1Index = 0;
        int d2Index = 1;
        int comparatorIndex = 2;
        int yearsIndex = 3;

        Boolean returnNoData = Boolean.TRUE;

        String d1AsStr = parseSingleValueArgument(d1Index);
        String d2AsStr = parseSingleValueArgument(d2Index);
        String comparatorAsStr = parseSingleValueArgument(comparatorIndex);
        String yearsAsStr = parseSingleValueArgument(yearsIndex);

        if (isDataEntered(d1AsStr) && isDataEntered(d2AsStr)) {

            //check for blank dates
            if (isBlankDate(d1AsStr, "MM-dd-yyyy", context) || isBlankDate(d2AsStr, "MM-dd-yyyy", context)) {
                return returnNoData;
            }

            Date d1 = getDate(d1AsStr, "MM-dd-yyyy");
            Date d2 = getDate(d2AsStr, "MM-dd-yyyy");

            if (d1 == null || d2 == null) {
                return returnNoData;
            }

            // The calendars hold the same instants as d1 and d2, so the difference equals
            // d1.getTime() minus d2.getTime(); it is negative when the first date is earlier.
            Calendar d1Time = Calendar.getInstance();
            d1Time.setTime(d1);
            Calendar d2Time = Calendar.getInstance();
            d2Time.setTime(d2);

            //calculate date difference
            long dateDiffInMillis = d1Time.getTimeInMillis() - d2Time.getTimeInMillis();

            //calculate years to look for
            int yearsDiffToLookFor = Integer.parseInt(yearsAsStr);
            // The constant is a long, so the product does not overflow int; a non-integer years
            // argument makes Integer.parseInt throw NumberFormatException. Example: d1 01-01-2021,
            // d2 01-01-2020 and years 1 give 366 days = 31,622,400,000 against 31,536,000,000, so
            // ">" is TRUE and "=" is FALSE.
            long millisInYearsToLookFor = MILLISECONDS_IN_A_YEAR * yearsDiffToLookFor;

            return returnResultAftercomparingTime(dateDiffInMillis, millisInYearsToLookFor, comparatorAsStr);

        } else {
            return returnNoData;
        }
    }

    private long addOneExtraDay(long millis) {
        return millis + MILLISECONDS_IN_A_DAY;
    }

    /**
     * Matches the comparator exactly: "=", "<", ">", "=<" (less or equal) and ">=" (greater or
     * equal); any other string, null included, yields FALSE.
     */
    private Boolean returnResultAftercomparingTime(long dateDiffInMillis, long millisInYearsToLookFor, String comparatorAsStr) {
        if ("=".equals(comparatorAsStr)) {
            if (dateDiffInMillis == millisInYearsToLookFor) {
                return Boolean.TRUE;
            } else {
                return Boolean.FALSE;
            }
        }

        if ("<".equals(comparatorAsStr)) {
            if (dateDiffInMillis < millisInYearsToLookFor) {
                return Boolean.TRUE;
            } else {
                return Boolean.FALSE;
            }
        }

        if (">".equals(comparatorAsStr)) {
            if (dateDiffInMillis > millisInYearsToLookFor) {
                return Boolean.TRUE;
            } else {
                return Boolean.FALSE;
            }
        }

        if ("=<".equals(comparatorAsStr)) {
            if (!(dateDiffInMillis == millisInYearsToLookFor) && !(dateDiffInMillis < millisInYearsToLookFor)) {
                return Boolean.FALSE;
            } else {
                return Boolean.TRUE;
            }
        }

        if (">=".equals(comparatorAsStr)) {
            if (!(dateDiffInMillis == millisInYearsToLookFor) && !(dateDiffInMillis > millisInYearsToLookFor)) {
                return Boolean.FALSE;
            } else {
                return Boolean.TRUE;
            }
        }

        //otherwise, return false
        return Boolean.FALSE;
    }

    /**
     * Creates IsBlankDate by name from the context's registered factory, passes the date and
     * format as its two arguments and casts its result to Boolean.
     */
    private boolean isBlankDate(String dateStr, String format, Context context) throws ExpressionEngineException {
        Method blankCheck = (Method) context.getConfiguration().getRegisteredMethodFactory().createMethod("IsBlankDate");
        blankCheck.addArgument(dateStr);
        blankCheck.addArgument(format);

        return (Boolean) blankCheck.execute(context);
    }
}
