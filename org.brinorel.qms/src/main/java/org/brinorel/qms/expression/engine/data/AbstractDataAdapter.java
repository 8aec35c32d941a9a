/*
 * Base adapter that turns the raw object from the inherited evaluate into a Data wrapper:
 * evaluateData first evaluates against the context, then hands that result and the context to the
 * subclass's returnData.
 */
package org.brinorel.qms.expression.engine.data;

import org.brinorel.qms.expression.engine.adapter.AbstractExpressionEngineAdapter;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;

public abstract class AbstractDataAdapter extends AbstractExpressionEngineAdapter implements DataAdapter {

	@Override
	public Data evaluateData(Context context) throws ExpressionEngineException {
		Object obj = evaluate(context);
		return returnData(context,obj);
	}

	protected abstract Data returnData(Context context, Object value);

}
