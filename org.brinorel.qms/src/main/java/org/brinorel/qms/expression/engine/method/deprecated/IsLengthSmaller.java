/*
 * Returns true when the string argument is not entered or has at least as many characters as
 * argument 1; "ab" with a limit of 3 gives false.
 */
package org.brinorel.qms.expression.engine.method.deprecated;

import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.method.Method;

public class IsLengthSmaller extends Method {

	@Override
	protected Boolean internalExecute(Context context) {
		String str = parseSingleValueArgument(0);
		int maxLen = new Integer(getArguments().get(1).toString().trim()).intValue();
		if(!isDataEntered(str)){
			return true;
		}
		return (str.length() < maxLen) ? false : true;
	}

}
