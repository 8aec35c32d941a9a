/*
 * Returns true for input that is not entered, or for digits-only input no longer than argument 1;
 * with a limit of 3, "12a" and "1234" give false and "123" gives true.
 */
package org.brinorel.qms.expression.engine.method.deprecated;

import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.method.Method;

public class IsNumericLengthExceeded extends Method {

	@Override
	protected Boolean internalExecute(Context context) {
		String str = parseSingleValueArgument(0);
		int maxLen = new Integer(getArguments().get(1).toString().trim())
				.intValue();
		if (!isDataEntered(str)) {
			return true;
		} else if (str.length() > maxLen
				|| !validateRegExPattern(str, "^[0-9]*$")) {
			return false;
		}
		return true;
	}
}
