package com.eldano.qutf.topic.text;

import org.apache.commons.lang.StringUtils;

/**
 * Writes an ICD-10 diagnosis code with its decimal point after the category, for example "E119"
 * gives "E11.9" and "I10" stays "I10".
 */
public class ICD10DiagnosisCodesFormat {

	/**
	 * @param code the code, with or without its point; blank gives ""
	 * @return the code with its point
	 */
	public String format(String code) {
		// Null gives "". Whitespace, points and "^" are removed and the code is upper-cased before
		// the point is put back, so "e11.9" gives "E11.9".
		String c = StringUtils.remove(StringUtils.deleteWhitespace(StringUtils.defaultString(code)), '.');
		c = StringUtils.upperCase(StringUtils.remove(c, '^'));
		if (c.length() <= 3) {
			return c;
		}
		return c.substring(0, 3) + "." + c.substring(3); //$NON-NLS-1$
	}
}
