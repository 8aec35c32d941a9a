/*
 * Contract for operators that evaluate a whole Statement against a Context. The literals are the
 * keys under which StatementOperatorFactory registers the OR, AND and ALL implementations.
 */
package org.brinorel.qms.expression.engine.operator;

import org.brinorel.qms.expression.Statement;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;

/**
 * Statement Operator Base Interface. 
 *
 */
public interface StatementOperator {

	/**
	 * The lower-case keyword that selects an operator; an unmatched string makes the factory
	 * return null.
	 */
	public static final String OR_LITERAL = "or";
	public static final String AND_LITERAL = "and";
	public static final String ALL_LITERAL = "all";
	
	public Object execute(Statement statement, Context context) 
	throws ExpressionEngineException;
}
