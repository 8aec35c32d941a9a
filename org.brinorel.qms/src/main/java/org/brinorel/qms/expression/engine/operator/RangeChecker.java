package org.brinorel.qms.expression.engine.operator;

import org.brinorel.qms.expression.engine.exception.ComparatorException;

public interface RangeChecker {
	
	/**
	 * Checks whether the range object passed is in the right format.
	 * @param rangeVal the range value
	 * @return true if the format is supported
	 */
	public boolean isSupportedRangeFormat(Object rangeVal);
	
	/**
	 * Checks if the given range contains the value.
	 * @param range the range
	 * @param val the value to look for
	 * @return true if the range contains the value
	 * @throws ComparatorException if the value is not valid for the range
	 */
	public boolean rangeContains(Object range, Object val) throws ComparatorException;

}
