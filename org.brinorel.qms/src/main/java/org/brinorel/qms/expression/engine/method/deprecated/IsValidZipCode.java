/*
 * Requires a non-blank value made of either five or nine digits.
 */
package org.brinorel.qms.expression.engine.method.deprecated;

import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.method.Method;

public class IsValidZipCode extends Method {

    protected Boolean internalExecute(Context context) {
        String pattern1 = "[0-9]{5}";
        String pattern2 = "[0-9]{9}";
        String value = parseSingleValueArgument(0);
        // Unlike the sibling validators, null or whitespace-only input returns false, so an empty
        // ZIP field fails this check.
        if (null == value || value.trim().length() == 0) {
            return false;
        }
        if ((!validateRegExPattern(value, pattern1)) && (!validateRegExPattern(value, pattern2))) {
            return Boolean.FALSE;
        } else {
            return Boolean.TRUE;
        }
    }
}
