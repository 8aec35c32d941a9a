package org.brinorel.qms.expression.engine.operator;

import org.brinorel.qms.expression.engine.data.Data;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;

/**
 * Not Between Operator 
 *
 */
public class NotBetweenOperator extends AbstractOperator { 

	/**
	 * Executes this operator instance for the given datas.
	 * <p>
	 * @param lhd The left-hand side data on the binary operator.
	 * @param rhd The right-hand side data on the binary operator.
	 * 
	 * @return Resulting data from the execution.
	 */
	public Object internalExecute(Data lhd, Data rhd) throws ExpressionEngineException{
		// The result is the negation of Between on the same operands, so any exception from
		// Between reaches the caller unchanged.
		BetweenOperator betOper = new BetweenOperator();
		Boolean bool = (Boolean)betOper.internalExecute(lhd, rhd);
		return new Boolean(!bool.booleanValue());
	}
}
