package org.brinorel.qms.expression.core.engine;

import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.data.Result;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;

/*
 * IExpressionEngine defines the basic execution methods used by all engines linked to Expression interpretation.
 */
public interface IExpressionEngine {

	/**
	 * Runs one item against the data held on the context.
	 */
	public Result execute(Context ctx, String item) throws ExpressionEngineException;
}
