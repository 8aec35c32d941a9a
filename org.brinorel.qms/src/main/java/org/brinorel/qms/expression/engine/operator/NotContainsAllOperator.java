/*
 * Yields true unless the left operand contains all of the right operand's values, by negating
 * ContainsOperator's check with checkAll set.
 */
package org.brinorel.qms.expression.engine.operator;

import org.brinorel.qms.expression.engine.data.Data;

/**
 * Not Contains All Operator
 * 
 */
public class NotContainsAllOperator extends ContainsOperator
{
	@Override
	public Object internalExecute(Data lhd, Data rhd)
	{
		return !contains(lhd, rhd, true);
	}
}
