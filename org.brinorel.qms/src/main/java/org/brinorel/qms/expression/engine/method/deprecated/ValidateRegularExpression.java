/*
 * Returns the string "true" as soon as the data argument matches any of the pattern arguments that
 * follow it. It returns "false" if none match or none are given, and "missing_data" when the data
 * is null or whitespace-only.
 */
package org.brinorel.qms.expression.engine.method.deprecated;

import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.method.ValidationMethod;

public class ValidateRegularExpression extends ValidationMethod {

    protected Object internalExecute(Context context) {
        String data = parseSingleValueArgument(0);
        if (data == null || data.trim().length() == 0) {
            return "missing_data";
        }
        for (int i = 1; i < arguments.size(); i++) {
            String pattern = parseSingleValueArgument(i);
            if (validateRegExPattern(data, pattern)) {
                return "true";
            }
        }
        return "false";
    }
}
