/*
 * Returns "missing_data" for null or whitespace-only data, "true" at the first later argument
 * whose pattern matches, and "false" otherwise.
 */
package org.brinorel.qms.expression.engine.method.deprecated;

import java.util.regex.Pattern;

import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.method.ValidationMethod;

public class ValidateRegularExpressionInsensitive extends ValidationMethod {

    protected Object internalExecute(Context context) {
        String data = parseSingleValueArgument(0);
        if (data == null || data.trim().length() == 0) {
            return "missing_data";
        }
        for (int i = 1; i < arguments.size(); i++) {
            String pattern = parseSingleValueArgument(i);
            // The CASE_INSENSITIVE flag is passed to the pattern check, so letter case in the data
            // does not affect the match.
            if (validateRegExPattern(data, pattern, Pattern.CASE_INSENSITIVE)) {
                return "true";
            }
        }
        return "false";
    }
}
