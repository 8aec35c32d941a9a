/*
 * Evaluates a measure item by logging its code, running the adapter of its measure statement if it
 * has one, and logging again when done. Any exception is wrapped in an ExpressionEngineException
 * naming this class. The return value is always FALSE, so any outcome is left in the context.
 */
package org.brinorel.qms.measures.engine.adapter;

import org.brinorel.qms.expression.engine.adapter.AbstractExpressionEngineAdapter;
import org.brinorel.qms.expression.engine.adapter.Command;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.measure.MeasureitemType;
import org.brinorel.qms.measure.MeasurestatementType;

public class MeasureitemTypeAdapter extends AbstractExpressionEngineAdapter implements Command{

	/**
	 * True only when asked for this adapter class itself.
	 */
	public boolean isAdapterForType(Object type) {
		if (type == MeasureitemTypeAdapter.class)
			return true;
		return false;
	}
	
	@Override
	public Boolean evaluate(Context context) throws ExpressionEngineException {
		try {
			MeasureitemType item = (MeasureitemType) target;
			logMessage(context, "\n Executing Item : " + item.getCode());

			MeasurestatementType stmt = item.getMeasurestatement();
			if (stmt != null) {
				executeAdapter(stmt, context);
			}
			logMessage(context, "\n Finishing Item : " + item.getCode());
		} catch (Exception e) {
			throw new ExpressionEngineException("Exception Occurred in method"+ this.getClass().getName(),e);
			
		}

		return Boolean.FALSE;
	}

	


}
