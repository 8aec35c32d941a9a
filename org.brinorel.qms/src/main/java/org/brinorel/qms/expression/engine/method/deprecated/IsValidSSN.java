/*
 * Passes empty input; otherwise checks the value against the dashed three-two-four digit form,
 * such as 123-45-6789, with word boundaries at both ends.
 */
package org.brinorel.qms.expression.engine.method.deprecated;

import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.annotation.Argument;
import org.brinorel.qms.expression.engine.annotation.Metainfo;
import org.brinorel.qms.expression.engine.method.Method;

/* *
 * This method is used to check the validity a SSN
 *
 */
@Metainfo(result = Metainfo.Type.BOOLEAN, name = "IsValidSSN", core = false,
        methodType = Metainfo.MethodType.ALL, description = "Validates if the data is an SSN",
        arguments = {
                @Argument(mask = "", description = "Enter the data which represents SSN.", type = Metainfo.Type.STRING)
        },
        usage = "usage: IsValidSSN(SOCSECNO)example: SOCSECNO = 918789189Returns false because SOCSECNO is not a valid number.")
public class IsValidSSN extends Method {

    protected Boolean internalExecute(Context context) {
        // Both hyphens are required, so an undashed nine-digit value such as 918789189 from the
        // usage text cannot match.
        String pattern = "\\b\\d{3}-\\d{2}-\\d{4}\\b";
        String value = parseSingleValueArgument(0);
        if (!isDataEntered(value)) {
            return true;
        }
        return validateRegExPattern(value, pattern);
    }
}
