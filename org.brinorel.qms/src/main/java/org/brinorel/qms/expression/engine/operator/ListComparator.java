/*
 * Decides whether one list holds every element of another, for list-valued operands. isComparable
 * accepts data typed as List, or data that is itself a java.util.List. compare then returns 0 when
 * the first list contains all of the second and 1 otherwise, so it never reports a negative order.
 */
package org.brinorel.qms.expression.engine.operator;

import java.util.List;

import org.brinorel.qms.expression.engine.data.Data;
import org.brinorel.qms.expression.engine.data.DataTypes;
import org.brinorel.qms.expression.engine.exception.ComparatorException;

/**
 * List Comparator.
 *
 */
public class ListComparator implements Comparator {

	public ListComparator() {
		super();
	}

	/**
	 * @see org.brinorel.qms.expression.engine.operator.Comparator#isComparable(org.brinorel.qms.expression.engine.data.Data)
	 */
	public boolean isComparable(Data obj) throws Exception {
		if(obj.getType() == null)
			obj.setType(DataTypes.Type.Date);
		
		if (obj.getType().equals(DataTypes.Type.List))
			return true;
		if (obj instanceof List)
			return true;

		return false;
	}

	/**
	 * Returns 0 if the first list contains all elements of the second list; otherwise 1.
	 */
	public int compare(Object obj1, Object obj2) throws Exception {
		try {
			
			// Worked example: [a, b, c] against [a, c] gives 0, and [a] against [a, b] gives 1. An
			// empty second list always gives 0. A non-List argument raises ClassCastException,
			// which is wrapped below.
			boolean result = ((List)obj1).containsAll((List)obj2);
			return (result ? 0 : 1);
		} catch (Exception e) {
			throw new ComparatorException("Error occurred in DateComparator",
					e);
		}
	}

	
}
