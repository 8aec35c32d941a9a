package com.eldano.qutf.topic.text;

import org.apache.commons.lang.StringUtils;

/**
 * Writes an ICD-9 diagnosis code with its decimal point: three digits before it (four for E
 * codes), for example "25000" gives "250.00" and "E8889" gives "E888.9".
 */
public class ICD9DiagnosisCodesFormat {

	/**
	 * @param code the code, with or without its point; blank gives ""
	 * @return the code with its point
	 */
	public String format(String code) {
		String c = StringUtils.remove(StringUtils.deleteWhitespace(StringUtils.defaultString(code)), '.');
		c = StringUtils.remove(c, '^');
		// E codes take four characters before the point, all others take three. The case is kept,
		// so "e8889" gives "e888.9".
		int head = StringUtils.startsWithIgnoreCase(c, "E") ? 4 : 3; //$NON-NLS-1$
		// A code no longer than its head, such as "250", gets no point.
		if (c.length() <= head) {
			return c;
		}
		return c.substring(0, head) + "." + c.substring(head); //$NON-NLS-1$
	}
}
