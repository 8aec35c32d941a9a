/*
 * Expression-engine method that checks a date answer against a caller-supplied format, using
 * DateUtils for both the format test and the parsing. It also rejects dates whose year is before
 * 1850.
 */
package org.brinorel.qms.expression.engine.method;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.annotation.Argument;
import org.brinorel.qms.expression.engine.annotation.Metainfo;
import org.brinorel.qms.expression.engine.utils.DateUtils;

@Metainfo(name = "IsValidDate",
		core = true,
		result = Metainfo.Type.BOOLEAN,
		methodType = Metainfo.MethodType.ALL,
		description = "Checks if the specified date adheres to the specified format MM/dd/yyyy where: "
				+ "MM =1-12, dd= 01-29,30, or 31 depending on the month, "
				+ "and yyyy = 1850 - 2050."
				+ "Returns true if the date entered is in the specified format."
				+ "Returns false if the date entered is not in the specified format.",
				arguments = { @Argument(type = Metainfo.Type.STRING, mask = "", description = "Enter the date question code to be validated"),
						@Argument(type = Metainfo.Type.STRING, mask = "", description = "Enter the format of the date (MM-dd-yyyy)") },
						usage = "usage: IsValidDate(BIRTHDATE, 'MM-dd-yyyy')" + "example: BIRTHDATE = '01/13/1955',format= MM-dd-yyyy"
								+ "Returns false because BIRTHDATE was not in a specified format.")
public class IsValidDate extends Method {
	public IsValidDate() {
		super();
	}

	@Override
	protected Boolean internalExecute(final Context context) {

		final int dateValIndex = 0;
		final int dateFormatIndex = 1;

		// The arguments arrive in the order date, then format; the indices above map them, even
		// though the format is read first.
		String dateFormatAsStr = parseSingleValueArgument(dateFormatIndex);
		String dateAsStr = parseSingleValueArgument(dateValIndex);

		return isValidDateFormat(dateAsStr, dateFormatAsStr);
	}

	/**
	 * Checks the date against the given format and rejects years before 1850.

	 * @param dateAsStr
	 * @param dateFormatAsStr
	 * @return
	 */
	private boolean isValidDateFormat(final String dateAsStr, final String dateFormatAsStr) {
		// Format conformance is decided wholly by DateUtils.isValidDate, and anything it rejects
		// yields false before any parsing is attempted.
		if (!DateUtils.isValidDate(dateAsStr, dateFormatAsStr)) {
			return Boolean.FALSE;
		} else {
			try {
				// Parsing the text that has already been accepted lets the year be read through a
				// Calendar.
				Date date = DateUtils.getDate(dateAsStr, dateFormatAsStr);
				
				if (date != null) {
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				// Only a lower year bound is applied here: with MM-dd-yyyy, 01-13-1849 gives false
				// and 01-13-1955 gives true.
				return cal.get(Calendar.YEAR) >= 1850;
				}
				return true;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return true;
	}
}
