/*
 * True only when every right-hand value appears among the left-hand values; an empty right side
 * gives false.
 */
package org.brinorel.qms.expression.engine.operator;

import org.brinorel.qms.expression.engine.data.Data;

/**
 * This implements contains all logic
 * 
 */
public class ContainsAllOperator extends ContainsOperator {
	/**
     * {@inheritDoc}
     */
	public Object internalExecute(Data lhd, Data rhd) {
		return contains(lhd, rhd, true);
	}
}
