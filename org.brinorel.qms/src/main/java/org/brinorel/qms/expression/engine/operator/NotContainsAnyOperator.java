/*
 * Yields true when the left operand contains none of the right operand's values, by negating
 * ContainsOperator's any-match check.
 */
package org.brinorel.qms.expression.engine.operator;

import org.brinorel.qms.expression.engine.data.Data;

/**
 * Not Contains Any Operator. 
 *
 */
public class NotContainsAnyOperator extends ContainsOperator {
	
	@Override
	public Object internalExecute(Data lhd, Data rhd) {
		return !contains(lhd,rhd,false);
	}
}
