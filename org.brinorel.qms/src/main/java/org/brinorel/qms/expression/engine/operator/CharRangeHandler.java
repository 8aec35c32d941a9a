/*
 * Wraps a range written as two characters joined by a dash, such as "a-f", so that equals is true
 * for a one-character string inside it.
 */
package org.brinorel.qms.expression.engine.operator;

import java.util.regex.Pattern;

import org.apache.commons.lang.CharRange;

/**
 * Character range handler
 * 
 */
public class CharRangeHandler implements RangeHandler {

	private CharRange range = null;

	private Pattern RANGE_SPLITTER = Pattern.compile("-");

	/**
	 * Constructor for the handler
	 * 
	 * @param rangeStr
	 */
	public CharRangeHandler(String rangeStr) {
		String[] splitRange = RANGE_SPLITTER.split(rangeStr);
		if (splitRange.length > 1) {
			// Only the first character of each side is used, so "ab-cd" gives the range a to c.
			this.range = new CharRange(splitRange[0].charAt(0), splitRange[1].charAt(0));
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof String) || ((String) obj).length() > 1) {
			return false;
		}
		return this.range.contains(((String) obj).charAt(0));
	}

}
