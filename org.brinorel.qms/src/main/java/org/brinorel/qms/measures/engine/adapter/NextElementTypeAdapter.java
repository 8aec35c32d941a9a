/*
 * Executes the measure statement that a next element points to. Any exception is wrapped in an
 * ExpressionEngineException. The return value is always FALSE, so branch results reach callers
 * only through the context.
 */
package org.brinorel.qms.measures.engine.adapter;

import org.brinorel.qms.expression.engine.adapter.AbstractExpressionEngineAdapter;
import org.brinorel.qms.expression.engine.adapter.Command;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.measure.MeasurestatementType;
import org.brinorel.qms.measure.NextElementType;

public class NextElementTypeAdapter extends AbstractExpressionEngineAdapter implements Command {
	

	public boolean isAdapterForType(Object type) {
		if (type == NextElementTypeAdapter.class)
			return true;
		return false;
	}
	
	@Override
	public Boolean evaluate(Context context) throws ExpressionEngineException {
		try {
			NextElementType net = (NextElementType) target;
			MeasurestatementType mst = net.getMeasurestatement();
			if (net != null) {
				executeAdapter(mst, context);
			}
		} catch (Exception e) {
			// The cause is kept on the new exception.
			throw new ExpressionEngineException(
					"Exception Occurred in NextElementTypeAdapter", e);
		}
		return Boolean.FALSE;
	}



}
