package com.eldano.qutf.admin.text.birthdate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows, parses and converts birth dates as far as they are known: MM-dd-yyyy, MM-yyyy or yyyy on screen,
 * yyyyMMdd, yyyyMM or yyyy in assessment files, and yyyy-MM-dd in the database.
 */
public class BirthdateFormat {

	private static final String DB_PATTERN = "yyyy-MM-dd"; //$NON-NLS-1$

	/**
	 * @param submitCode a {@link BirthdateSubmitCode} value
	 * @return the pattern a birth date of that precision is shown in
	 */
	public String getDisplayDatePattern(String submitCode) {
		// An unknown or null code reads as a full date, so it gets the MM-dd-yyyy pattern.
		switch (BirthdateSubmitCode.fromValue(submitCode)) {
		case YEAR_ONLY:
			return "yyyy"; //$NON-NLS-1$
		case YEAR_MONTH:
			return "MM-yyyy"; //$NON-NLS-1$
		default:
			return "MM-dd-yyyy"; //$NON-NLS-1$
		}
	}

	/**
	 * @param submitCode a {@link BirthdateSubmitCode} value
	 * @return the pattern a birth date of that precision is submitted in
	 */
	public String getSubmissionDatePattern(String submitCode) {
		switch (BirthdateSubmitCode.fromValue(submitCode)) {
		case YEAR_ONLY:
			return "yyyy"; //$NON-NLS-1$
		case YEAR_MONTH:
			return "yyyyMM"; //$NON-NLS-1$
		default:
			return "yyyyMMdd"; //$NON-NLS-1$
		}
	}

	/**
	 * @param date the birth date
	 * @param submitCode how much of it is known
	 * @return the date as shown, or an empty text for none
	 * @throws ParseException never for a date; declared for the callers that convert texts
	 */
	public String getDisplayFormattedDateString(Date date, String submitCode) throws ParseException {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe. It
		// formats in the default time zone.
		return date == null ? "" : new SimpleDateFormat(getDisplayDatePattern(submitCode)).format(date); //$NON-NLS-1$
	}

	/**
	 * @param value a date as text
	 * @param fromPattern the pattern the text is in
	 * @param toPattern the pattern returned
	 * @return the date in the other pattern
	 * @throws ParseException when the text is not in its pattern
	 */
	public String getFormattedDateString(String value, String fromPattern, String toPattern) throws ParseException {
		// A date parsed from "19300426" with yyyyMMdd and written with MM-dd-yyyy gives
		// "04-26-1930".
		return new SimpleDateFormat(toPattern).format(getDateFromString(value, fromPattern));
	}

	/**
	 * @param value a date as text
	 * @param pattern the pattern it is in
	 * @return the date
	 * @throws ParseException when the text is not in the pattern
	 */
	public Date getDateFromString(String value, String pattern) throws ParseException {
		if (value == null) {
			throw new ParseException("No date given.", 0); //$NON-NLS-1$
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// Strict parsing throws on a month of 13 or a day of 32 instead of rolling them over into
		// the next month or year. Surrounding spaces are trimmed first.
		format.setLenient(false);
		return format.parse(value.trim());
	}

	/**
	 * @param date the birth date
	 * @return it as the database keeps it, yyyy-MM-dd
	 */
	public String getDbFormattedDateString(Date date) {
		// April 26, 1930 gives "1930-04-26". A null date gives "" rather than null.
		return date == null ? "" : new SimpleDateFormat(DB_PATTERN).format(date); //$NON-NLS-1$
	}
}
