package org.brinorel.qms.expression.engine.operator;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.CharRange;
import org.brinorel.qms.expression.engine.exception.ComparatorException;

/**
 * Checks to see if this is a character range
 * 
 */
public class CharacterRangeChecker implements RangeChecker {

	/**
	 * {@inheritDoc}
	 */
	public boolean isSupportedRangeFormat(Object rangeVal) {
		return OperatorUtil.isCharacterRangeList(rangeVal);
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean rangeContains(Object range, Object val) throws ComparatorException {
		List ranges = OperatorUtil.buildCharRangeList(range);

		for (Iterator iter = ranges.iterator(); iter.hasNext();) {
			CharRange charRange = (CharRange) iter.next();
			// Returns on the first range that contains the value.
			if (charRange.contains(((String) val).charAt(0))) {
				return true;
			}
		}
		return false;
	}

}
