/*
 * Evaluates a measure fragment by logging its name, running the adapter of its measure statement
 * if it has one, and logging again when done. Any exception is wrapped in an
 * ExpressionEngineException naming this class. The return value is always FALSE, so results reach
 * callers only through the context.
 */
package org.brinorel.qms.measures.engine.adapter;

import org.brinorel.qms.expression.engine.adapter.AbstractExpressionEngineAdapter;
import org.brinorel.qms.expression.engine.adapter.Command;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.measure.MeasureFragmentType;
import org.brinorel.qms.measure.MeasurestatementType;

public class MeasureFragmentTypeAdapter extends AbstractExpressionEngineAdapter implements Command {

	/**
	 * True only when asked for this adapter class itself.
	 */
	public boolean isAdapterForType(Object type) {
		if (type == MeasureFragmentTypeAdapter.class)
			return true;
		return false;
	}
	
	@Override
	public Boolean evaluate(Context context) throws ExpressionEngineException {
		try {
			MeasureFragmentType mfrag = (MeasureFragmentType) target;
			logMessage(context, "\n Executing Measure Fragment : "
					+ mfrag.getName());

			MeasurestatementType stmt = mfrag.getMeasurestatement();
			if (stmt != null) {
				executeAdapter(stmt, context);
			}
			logMessage(context, "\n Finishing Measure Fragment : "
					+ mfrag.getName());
		} catch (Exception e) {
			throw new ExpressionEngineException("Exception Occurred in method"+ this.getClass().getName(),e);
			
		}

		return Boolean.FALSE;
	}

}
