/*
 * Evaluates a measure result. If the result links to a fragment, that fragment is run and null is
 * returned. Otherwise its outcome is evaluated and wrapped in an engine MeasureResult. That result
 * is published under "MEASURERESULTS" in the output area and returned only when the outcome's type
 * is BUCKET.
 */
package org.brinorel.qms.measures.engine.adapter;

import org.eclipse.emf.ecore.EObject;
import org.brinorel.qms.expression.engine.adapter.AbstractExpressionEngineAdapter;
import org.brinorel.qms.expression.engine.adapter.Command;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.measure.MeasureResult;
import org.brinorel.qms.measure.Outcome;

public class MeasuresResultAdapter extends AbstractExpressionEngineAdapter
		implements Command {

	@Override
	public Object evaluate(Context context) throws ExpressionEngineException {
		MeasureResult measureResult = (MeasureResult) target;
		Outcome outcome = measureResult.getOutcome();
		EObject frag = measureResult.getFragmentLink();
		if (frag != null) {
			// A fragment link takes precedence over the outcome; the outcome is not evaluated in
			// that case.
			executeAdapter(frag, context);
		} else if (outcome != null) {
			// An outcome without a bucket yields null from the outcome adapter; nothing is
			// published in that case.
			org.brinorel.qms.measures.engine.data.Outcome anOutcome = (org.brinorel.qms.measures.engine.data.Outcome) executeAdapter(
					(EObject) outcome, context);
			if (anOutcome == null) {
				return null;
			}
			org.brinorel.qms.measures.engine.data.MeasureResult aMeasureResult = new org.brinorel.qms.measures.engine.data.MeasureResult(
					anOutcome);
			// The measure value is carried over from the outcome, where it comes from the
			// composite result if there was one.
			aMeasureResult.setMeasureValue(anOutcome.getMeasureValue());
			// OutcomeAdapter only builds outcomes of type BUCKET, so an outcome it returns passes
			// this check.
			if(((org.brinorel.qms.measures.engine.data.Outcome) aMeasureResult.getData())
					.getType().equals(OutcomeAdapter.BUCKET)){
			context.assign(Context.Type.OUTPUT,
					"MEASURERESULTS", aMeasureResult);
			return aMeasureResult;
			}
		}
		return null;

	}

}
