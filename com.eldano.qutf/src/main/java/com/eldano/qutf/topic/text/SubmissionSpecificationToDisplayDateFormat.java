package com.eldano.qutf.topic.text;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Turns an item date as the submission specification writes it (yyyyMMdd) into the display form
 * (MM-dd-yyyy).
 */
public class SubmissionSpecificationToDisplayDateFormat {

	/**
	 * @param value the submitted date; blank gives "", and the not-assessed dash "-" and the skip
	 *            mark "^" are kept as they are
	 * @param itemId the item the date belongs to
	 * @param results receives a message for a date that cannot be read
	 * @return the display date
	 * @throws ParseException when the date cannot be read
	 */
	public String format(String value, String itemId, List<String> results) throws ParseException {
		String v = StringUtils.stripToEmpty(value);
		// The value is stripped first. Blank, "-" and "^" values come back without being parsed.
		if (v.length() == 0 || v.startsWith("-") || v.startsWith("^")) { //$NON-NLS-1$ //$NON-NLS-2$
			return v;
		}
		SimpleDateFormat in = new SimpleDateFormat("yyyyMMdd"); //$NON-NLS-1$
		in.setLenient(false);
		Date date;
		try {
			// Only eight characters, as yyyyMMdd, are accepted. Any other length gets the same
			// message and exception as a failed parse.
			if (v.length() != 8) {
				throw new ParseException(v, 0);
			}
			date = in.parse(v);
		} catch (ParseException e) {
			// The message begins with the item id. It is added to the results when a list is given
			// and is thrown in either case.
			String message = itemId + ": invalid date " + v; //$NON-NLS-1$
			if (results != null) {
				results.add(message);
			}
			throw new ParseException(message, e.getErrorOffset());
		}
		// "19300426" gives "04-26-1930".
		return new SimpleDateFormat("MM-dd-yyyy").format(date); //$NON-NLS-1$
	}
}
