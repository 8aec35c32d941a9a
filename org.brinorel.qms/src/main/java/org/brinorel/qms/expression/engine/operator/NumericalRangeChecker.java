/*
 * Checks that a value is a plain numeric range such as "10-20", and tests a decimal string against
 * such a range by way of NumberRangeHandler.
 */
package org.brinorel.qms.expression.engine.operator;

import java.math.BigDecimal;

import org.brinorel.qms.expression.engine.exception.ComparatorException;

public class NumericalRangeChecker implements RangeChecker {

	public boolean isSupportedRangeFormat(Object rangeVal) {
		return OperatorUtil.isANumericalRange(rangeVal.toString().trim());
	}

	public boolean rangeContains(Object range, Object val)
			throws ComparatorException {
		
		// val must be a String that parses as a BigDecimal. Any other value, including a
		// non-String object, ends in this exception.
		if(!OperatorUtil.isADecimalNumber(val)) {
			throw new ComparatorException ("Invalid data passed as Number");
		}
		
		NumberRangeHandler handler = new NumberRangeHandler((String)range);
		// Example: range "10-20" and val "15" give true, and val "21" gives false.
		return handler.containsNumber(new BigDecimal((String)val));
		
	}
}
