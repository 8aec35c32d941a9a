/*
 * Orders two values numerically by parsing their string forms as BigDecimal. isComparable accepts
 * single Number-typed data, or any data whose value string parses as a BigDecimal; compare then
 * parses both objects again and returns the result of compareTo.
 */
package org.brinorel.qms.expression.engine.operator;

import java.math.BigDecimal;

import org.brinorel.qms.expression.engine.data.Data;
import org.brinorel.qms.expression.engine.data.DataTypes;
import org.brinorel.qms.expression.engine.exception.ComparatorException;

/**
 * Number Comparator.
 *
 */
public class NumberComparator implements Comparator {

	public NumberComparator() {
		super();
	}

	/**
	 * @see org.brinorel.qms.expression.engine.operator.Comparator#isComparable(org.brinorel.qms.expression.engine.data.Data)
	 */
	public boolean isComparable(Data obj) throws Exception {
		// A single Number-typed value passes without parsing; anything else is accepted only if
		// its string form parses.
		if(obj.size() == 1 && obj.getType().equals(DataTypes.Type.Number))
			return true;

		try {
			new BigDecimal(obj.getValue().toString());
		} catch (Exception e) {
			return false;			
		}
		
		return true;
	}

	/**
	 * Compares the two values as decimal numbers.
	 */
	public int compare(Object obj1, Object obj2) throws ComparatorException {
		try {
			BigDecimal bigD1 = new BigDecimal(obj1.toString());
			BigDecimal bigD2 = new BigDecimal(obj2.toString());
			
			// compareTo ignores scale, so "2.0" against "2" gives 0, and "1.5" against "10" gives
			// a negative value.
			return bigD1.compareTo(bigD2);		
		} catch (Exception e) {
			// Parse failures, such as "abc", surface as a ComparatorException that wraps the
			// cause.
			throw new ComparatorException("Error occurred in DateComparator", e);
		}
	}	
}
