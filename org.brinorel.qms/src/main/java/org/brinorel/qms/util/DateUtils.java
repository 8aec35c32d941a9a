package org.brinorel.qms.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Formats and parses dates with a given pattern.
 */
public class DateUtils {

	private DateUtils() {
	}

	/**
	 * @param date the date
	 * @param pattern a {@link SimpleDateFormat} pattern, e.g. "MM-dd-yyyy"
	 * @return the formatted date, or null when the date is null
	 */
	public static String getDate(Date date, String pattern) {
		// A new format on each call, because SimpleDateFormat is not thread-safe.
		return date == null ? null : new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * Parses the text strictly with the pattern.
	 * @param date the text
	 * @param pattern a {@link SimpleDateFormat} pattern
	 * @return the date
	 * @throws ParseException when the text is not a date of that pattern
	 */
	public static Date getDate(String date, String pattern) throws ParseException {
		if (date == null) {
			// Null is reported as a parse failure at offset 0, so isValidDate answers false
			// instead of throwing.
			throw new ParseException("No date given.", 0); //$NON-NLS-1$
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// Out-of-range fields fail here. A lenient format would roll a 30th of February into
		// March.
		format.setLenient(false);
		// Parsing starts at the beginning of the text. Text after a complete match is ignored.
		return format.parse(date);
	}

	/**
	 * @param millis the time in milliseconds
	 * @param withTime false gives the start of that day
	 * @return the date
	 */
	public static Date getDate(long millis, boolean withTime) {
		// Default time zone, so without time the result is local midnight.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		if (!withTime) {
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
		}
		return calendar.getTime();
	}

	/**
	 * @param date the text
	 * @param pattern a {@link SimpleDateFormat} pattern
	 * @return whether the text is a date of that pattern
	 */
	public static boolean isValidDate(String date, String pattern) {
		try {
			getDate(date, pattern);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
}
