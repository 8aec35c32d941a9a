/*
 * Evaluates one Statement in the given context and returns its Boolean outcome.
 */
package org.brinorel.qms.expression.engine.adapter;

import org.brinorel.qms.expression.Statement;

public interface StatementExecutionStrategy {

	public Boolean execute(Statement statement, Context context) throws Exception;  
	
}
