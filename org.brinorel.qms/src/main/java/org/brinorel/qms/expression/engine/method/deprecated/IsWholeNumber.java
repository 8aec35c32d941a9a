/*
 * Passes empty input; otherwise NumberUtils.isDigits accepts only strings made entirely of digits,
 * so "-5" and "1.0" return false.
 */
package org.brinorel.qms.expression.engine.method.deprecated;

import org.apache.commons.lang.math.NumberUtils;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.method.Method;

public class IsWholeNumber extends Method {

    @Override
    protected Boolean internalExecute(Context context) {
        String value = parseSingleValueArgument(0);
        if (!isDataEntered(value)) {
            return true;
        }
        return NumberUtils.isDigits(value);
    }
}
