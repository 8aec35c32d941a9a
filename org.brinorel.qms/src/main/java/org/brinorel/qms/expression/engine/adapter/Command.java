/*
 * Contract through which an adapter evaluates its model element against a Context.
 */
package org.brinorel.qms.expression.engine.adapter;

import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;

public interface Command {

	Object evaluate(Context ctx) throws ExpressionEngineException;
}
