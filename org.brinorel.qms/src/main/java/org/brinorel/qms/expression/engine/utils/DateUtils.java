package org.brinorel.qms.expression.engine.utils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers of the expression engine. Dates are strings in a given format; the answers of date questions use
 * {@link #DEFAULT_FORMAT}, times are "HH:mm".
 */
public class DateUtils {

	public static final String DEFAULT_FORMAT = "MM-dd-yyyy"; //$NON-NLS-1$

	/**
	 * Milliseconds in a day. It is only applied to values from local(...), where every day has
	 * this length.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	private DateUtils() {
	}

	/**
	 * @return the date the whole string gives in the format, read strictly
	 * @throws ParseException if the string is not such a date
	 */
	public static Date getDate(String date, String format) throws ParseException {
		if (date == null || format == null) {
			throw new ParseException("No date " + date + " in the format " + format, 0); //$NON-NLS-1$ //$NON-NLS-2$
		}
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		// Strict reading: "02-30-2020" fails instead of rolling over into March.
		sdf.setLenient(false);
		// parse with a position returns null instead of throwing, and stops quietly before
		// unreadable text.
		ParsePosition pos = new ParsePosition(0);
		Date result = sdf.parse(date.trim(), pos);
		// Comparing the end position with the trimmed length rejects trailing text, such as
		// "01-02-2020x", which parse alone would accept.
		if (result == null || pos.getIndex() != date.trim().length()) {
			throw new ParseException("Unparseable date: " + date, pos.getErrorIndex()); //$NON-NLS-1$
		}
		return result;
	}

	/**
	 * @param withTime false for the start of the day
	 * @return the date of the given time
	 */
	public static Date getDate(long millis, boolean withTime) {
		// Default time zone, so the start of the day is local midnight.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millis);
		if (!withTime) {
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
		}
		return cal.getTime();
	}

	public static boolean isValidDate(String date) {
		return isValidDate(date, DEFAULT_FORMAT);
	}

	public static boolean isValidDate(String date, String format) {
		try {
			getDate(date, format);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}

	/**
	 * @return whether the string can be read in the format at all, with out-of-range fields rolled over
	 */
	public static boolean isValidDateNoCheck(String date, String format) {
		if (date == null || format == null) {
			return false;
		}
		try {
			new SimpleDateFormat(format).parse(date);
			return true;
		} catch (ParseException e) {
			return false;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/**
	 * @return whether the string is a time of day "HH:mm"
	 */
	public static boolean isValidTime(String time) {
		return time != null && time.trim().matches("([01]?[0-9]|2[0-3]):[0-5][0-9]"); //$NON-NLS-1$
	}

	/**
	 * @return the date at the hour and minute of the time "HH:mm"
	 */
	public static Date setHrMin(Date date, String time) {
		String[] parts = time.trim().split(":"); //$NON-NLS-1$
		Calendar cal = getCalendar(date);
		cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0].trim()));
		cal.set(Calendar.MINUTE, Integer.parseInt(parts[1].trim()));
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	public static Calendar getCalendar(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}

	/**
	 * @param field {@link Calendar#YEAR}, {@link Calendar#MONTH}, {@link Calendar#DAY_OF_YEAR} (days),
	 *        {@link Calendar#HOUR} or {@link Calendar#MINUTE}
	 * @return the number of whole units from date2 to date1, negative when date1 is earlier
	 */
	public static int fieldDifference(Date date1, Date date2, int field) {
		// After the swap, "to" is never before "from"; negating the result gives the sign.
		if (date1.before(date2)) {
			return -fieldDifference(date2, date1, field);
		}
		Calendar to = getCalendar(date1);
		Calendar from = getCalendar(date2);
		switch (field) {
		case Calendar.YEAR:
			// Whole years come from whole months: 23 months give 1 year.
			return (int) months(from, to) / 12;
		case Calendar.MONTH:
			return (int) months(from, to);
		case Calendar.HOUR:
		case Calendar.HOUR_OF_DAY:
			// Differences of local wall-clock times, so a daylight saving change neither adds nor
			// drops an hour.
			return (int) ((local(to) - local(from)) / (60L * 60 * 1000));
		case Calendar.MINUTE:
			return (int) ((local(to) - local(from)) / (60L * 1000));
		default:
			// Counts the day boundaries crossed, not 24-hour spans: 23:00 to 01:00 the next day
			// gives 1. floorDiv keeps this right for times before 1970.
			return (int) (Math.floorDiv(local(to), DAY) - Math.floorDiv(local(from), DAY));
		}
	}

	private static long months(Calendar from, Calendar to) {
		// Calendar months between the two dates, before checking the day and time.
		long months = (to.get(Calendar.YEAR) - from.get(Calendar.YEAR)) * 12L + to.get(Calendar.MONTH) - from.get(Calendar.MONTH);
		Calendar moved = (Calendar) from.clone();
		moved.add(Calendar.MONTH, (int) months);
		// One month back when the day or time is not yet reached: Jan 15 to Feb 10 gives 1, then
		// Jan 15 + 1 month = Feb 15 is after Feb 10, so 0.
		if (moved.after(to)) {
			months--;
		}
		return months;
	}

	/**
	 * @return the time as if the time zone were UTC, so that days have the same length
	 */
	private static long local(Calendar cal) {
		// Adds the zone and daylight offsets in force at that instant.
		return cal.getTimeInMillis() + cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
	}
}
