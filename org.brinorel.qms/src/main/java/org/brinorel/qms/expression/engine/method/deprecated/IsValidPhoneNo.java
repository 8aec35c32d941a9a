/*
 * Passes empty input; otherwise requires ten digits, with an optional space after the first three
 * and an optional hyphen before the last four, as in 555 123-4567.
 */
package org.brinorel.qms.expression.engine.method.deprecated;

import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.method.Method;

public class IsValidPhoneNo extends Method {

    protected Boolean internalExecute(Context context) {
        String pattern = "[0-9]{3}( )?[0-9]{3}-?[0-9]{4}";
        String value = parseSingleValueArgument(0);
        if (!isDataEntered(value)) {
            return true;
        }
        return validateRegExPattern(value, pattern);
    }
}
