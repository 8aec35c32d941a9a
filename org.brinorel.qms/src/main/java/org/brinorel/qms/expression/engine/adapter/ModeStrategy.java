/*
 * Strategy for applying a comparison operator to a left and a right Data value under one mode of
 * operation.
 */
package org.brinorel.qms.expression.engine.adapter;

import org.brinorel.qms.expression.engine.data.Data;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.expression.engine.operator.Operator;

/**
 * Interface for all different modes of operations.
 *
 */
public interface ModeStrategy {
	
	public void setOperator(Operator op) throws ExpressionEngineException;
	
	/**
	 * setOperator must come before execute, which returns the operator's outcome.
	 */
	public Object execute(Data lhd, Data rhd) throws ExpressionEngineException;

}
