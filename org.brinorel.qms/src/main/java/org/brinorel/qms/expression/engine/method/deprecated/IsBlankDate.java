/*
 * Returns TRUE when the date argument is not entered at all, or, for the MM-dd-yyyy format only,
 * when it matches a dash, two whitespace characters and a dash. Any other format yields FALSE.
 */
package org.brinorel.qms.expression.engine.method.deprecated;

import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.method.Method;

public class IsBlankDate extends Method {

	private static final String MMDDYYYY = "MM-dd-yyyy";

	@Override
	protected Boolean internalExecute(Context context) {
		int dateIndex = 0;
		int formatIndex = 1;
		String pattern;

		Boolean retValue = Boolean.FALSE;

		String dateStr = parseSingleValueArgument(dateIndex);
		String format = parseSingleValueArgument(formatIndex);

		if (!isDataEntered(dateStr)) {
			return Boolean.TRUE;
		}

		if (format.equals(MMDDYYYY)) {
			pattern = "\\-[\\s]{2}\\-";
			return validateRegExPattern(dateStr, pattern);
		}

		return retValue;
	}
}
