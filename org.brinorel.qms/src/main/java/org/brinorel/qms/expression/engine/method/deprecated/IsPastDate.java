/*
 * Checks that a date string, read with a caller-supplied format, lies strictly before the current
 * moment. An unparseable date raises an INFO-severity MethodException, and the result is TRUE only
 * when both the isGoodDate check and the before-now check pass.
 */
package org.brinorel.qms.expression.engine.method.deprecated;

import java.util.Date;

import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.expression.engine.exception.MethodException;
import org.brinorel.qms.expression.engine.method.Method;
import org.brinorel.qms.expression.engine.utils.DateUtils;

public class IsPastDate extends Method {

    @Override
    protected Object internalExecute(Context context) throws MethodException {
        int pastDateIndex = 0;
        int dateFormatIndex = 1;

        Boolean retValue = Boolean.TRUE;

        String pastDateStr = parseSingleValueArgument(pastDateIndex);
        String format = parseSingleValueArgument(dateFormatIndex);

        // Input that isDataEntered rejects, or that isBlankDate reports as blank, returns TRUE
        // before any parsing, so an empty field never fails this rule.
        if (isDataEntered(pastDateStr)) {
            if (isBlankDate(pastDateStr)) {
                return Boolean.TRUE;
            }

            Date today = new Date();

            if (!DateUtils.isValidDate(pastDateStr, format)) {
                throw createMethodException("The date received is not valid " + pastDateStr, ExpressionEngineException.Severity.INFO);
            }

            if (!isGoodDate(pastDateStr, format)) {
                retValue = Boolean.FALSE;
            }

            Date pastDt = getDate(pastDateStr, format);

            // before is strict, so a date equal to the current instant yields FALSE.
            if (!pastDt.before(today)) {
                retValue = Boolean.FALSE;
            }

        } else {
            return Boolean.TRUE;
        }

        return retValue;
    }
}
