package org.brinorel.qms.expression.engine.operator;

import org.brinorel.qms.expression.engine.data.Data;

/**
 * This is a interface to implement for data comparison. This should implemented for specific type of data comparison.
 * 
 */
public interface Comparator {
	/**
	 * This method validates the data type to compare.
	 * 
	 * @param value
	 * @return
	 */
	public boolean isComparable(Data value) throws Exception;

	/**
	 * This methods compare the data and returns 1(value1 greater than value2), 0(value1 equals value2), 
	 * -1(value1 lesser than value2)
	 * 
	 * @param value1
	 * @param value2
	 * @return
	 */
	public int compare(Object value1, Object value2) throws Exception;
}
