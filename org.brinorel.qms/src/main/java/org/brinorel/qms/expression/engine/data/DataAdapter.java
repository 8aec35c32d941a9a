/*
 * Command that can also evaluate itself against a context and return its result wrapped as Data.
 */
package org.brinorel.qms.expression.engine.data;

import org.brinorel.qms.expression.engine.adapter.Command;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;

public interface DataAdapter extends Command {

	public Data evaluateData(Context ctx) throws ExpressionEngineException;
	
}
