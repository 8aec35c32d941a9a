/*
 * Expression-engine method that accepts a date answer of exactly eight dashes outright. Any other
 * answer is accepted only when DateUtils.isValidDate confirms it matches the format argument.
 */
package org.brinorel.qms.expression.engine.method;

import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.annotation.Argument;
import org.brinorel.qms.expression.engine.annotation.Metainfo;
import org.brinorel.qms.expression.engine.utils.DateUtils;

@Metainfo(name = "IsValidDateOrAllDashes",
core = true,
result = Metainfo.Type.BOOLEAN,
methodType = Metainfo.MethodType.ALL,
description = "Checks if the specified date adheres to the specified format MM/dd/yyyy where: "
				+ "MM =1-12, dd= 01-29,30, or 31 depending on the month, "
				+ "and yyyy = 1850 - 2050."
				+ "Returns true if the date entered is in the specified format."
				+ "Returns false if the date entered is not in the specified format."
				+ "Returns true if the date entered is \"----------\"",
				arguments = { @Argument(type = Metainfo.Type.STRING, mask = "", description = "Enter the date question code to be validated"),
						@Argument(type = Metainfo.Type.STRING, mask = "", description = "Enter the format of the date (MM-dd-yyyy)") },
						usage = "usage: IsValidDateOrNonAssessed(BIRTHDATE, 'MM-dd-yyyy')" + "example: BIRTHDATE = '01/13/1955',format= MM-dd-yyyy"
								+ "Returns false because BIRTHDATE was not in a specified format.")
public class IsValidDateOrAllDashes extends Method {

	public IsValidDateOrAllDashes() {
		super();
	}

	@Override
	protected Boolean internalExecute(final Context context) {

		final int dateValIndex = 0;
		final int dateFormatIndex = 1;

		String dateFormatAsStr = parseSingleValueArgument(dateFormatIndex);
		// Both values are read with parseSingleValueArgument: the date from position 0 and the
		// format from position 1.
		String dateAsStr = parseSingleValueArgument(dateValIndex);

		// The match is exact and nothing is trimmed, so seven or nine dashes, or eight dashes with
		// surrounding spaces, go on to the format check instead.
		if (dateAsStr.equals("--------")) {
			return true;
		} else {
			return isValidDateFormat(dateAsStr, dateFormatAsStr);
		}
	}

	// Unlike IsValidDate, this method enforces no year range; validity comes solely from
	// DateUtils.isValidDate.
	private boolean isValidDateFormat(final String dateAsStr, final String dateFormatAsStr) {
		if (!DateUtils.isValidDate(dateAsStr, dateFormatAsStr)) {
			return Boolean.FALSE;
		}
		return true;
	}
}
