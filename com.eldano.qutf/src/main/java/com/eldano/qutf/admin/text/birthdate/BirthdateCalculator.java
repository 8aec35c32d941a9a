package com.eldano.qutf.admin.text.birthdate;

import java.text.ParseException;

/**
 * Works out the birth date to store from the one entered, which may lack the day or the month: "04-26-1930",
 * "04-1930" or "04--1930", "1930" or "--1930". A missing day or month is taken as the first; the submit code tells
 * how much was known.
 */
public class BirthdateCalculator {

	private String birthdate;

	private String birthdateSubmitCode;

	/**
	 * @param value the birth date as entered, with month, day and year separated by "-"
	 * @param product the running product (the calculation is the same for every product)
	 * @throws ParseException when the value holds no valid year, month or day
	 */
	public void calculateBirthDate(String value, String product) throws ParseException {
		// Spaces are dropped and the limit of -1 keeps empty parts, so "04--1930" splits into
		// "04", "" and "1930". The year is always the last part, the month the first of two or
		// more.
		String[] parts = value == null ? new String[0] : value.replace(" ", "").split("-", -1); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		String year = parts.length == 0 ? "" : parts[parts.length - 1]; //$NON-NLS-1$
		String month = parts.length >= 2 ? parts[0] : ""; //$NON-NLS-1$
		String day = parts.length >= 3 ? parts[1] : ""; //$NON-NLS-1$
		// The year must be exactly four digits. A day without a month, as in "-26-1930", is
		// rejected.
		if (!year.matches("\\d{4}") || !month.matches("\\d{0,2}") || !day.matches("\\d{0,2}") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				|| month.length() == 0 && day.length() > 0) {
			throw new ParseException("Not a birth date: " + value, 0); //$NON-NLS-1$
		}
		BirthdateSubmitCode code = month.length() == 0 ? BirthdateSubmitCode.YEAR_ONLY
				: day.length() == 0 ? BirthdateSubmitCode.YEAR_MONTH : BirthdateSubmitCode.FULL_DATE;
		String full = pad(month) + "-" + pad(day) + "-" + year; //$NON-NLS-1$ //$NON-NLS-2$
		// This parse is only a check. The parser is strict, so "02-30-1930" throws. The fields are
		// set only after it passes, so a failed call keeps the previous values.
		new BirthdateFormat().getDateFromString(full, "MM-dd-yyyy"); //$NON-NLS-1$
		birthdate = full;
		birthdateSubmitCode = code.getValue();
	}

	/**
	 * An empty part becomes "01" and a single digit gets a leading zero: "4" gives "04".
	 */
	private static String pad(String value) {
		return value.length() == 0 ? "01" : value.length() == 1 ? "0" + value : value; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return the birth date to store, as MM-dd-yyyy
	 */
	public String getBirthdate() {
		return birthdate;
	}

	/**
	 * @return the {@link BirthdateSubmitCode} value of the date entered
	 */
	public String getBirthdateSubmitCode() {
		return birthdateSubmitCode;
	}
}
