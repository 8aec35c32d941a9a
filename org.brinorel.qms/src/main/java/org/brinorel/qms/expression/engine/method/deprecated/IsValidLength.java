package org.brinorel.qms.expression.engine.method.deprecated;

import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.method.Method;

public class IsValidLength extends Method {

    //Decides whether the length of the string passed to the method
    //equals the given length
    protected Boolean internalExecute(Context context) {
        String data = parseSingleValueArgument(0);
        // The length argument is parsed before the empty check, so a bad length throws even for
        // empty data.
        int length = Integer.parseInt(parseSingleValueArgument(1));
        // Null or empty data counts as valid.
        if ((null == data) || (data.length() == 0)) {
            return true;
        }

        if (data.length() == length) {
            return true;
        } else {
            return false;
        }
    }
}
