/*
 * True once any right-hand value appears among the left-hand values, and searching stops at that
 * match.
 */
package org.brinorel.qms.expression.engine.operator;

import org.brinorel.qms.expression.engine.data.Data;

/**
 * This implements any logic
 * 
 */
public class ContainsAnyOperator extends ContainsOperator {
	public Object internalExecute(Data lhd, Data rhd) {
		return contains(lhd, rhd, false);
	}
}
