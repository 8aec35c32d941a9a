/*
 * Turns a model outcome into an engine Outcome. The result has type BUCKET and carries the bucket
 * value and the current topic's start and end dates. When a composite result is present, the
 * measure value is computed from it. An outcome without a bucket yields null, which
 * MeasuresResultAdapter treats as nothing to publish.
 */
package org.brinorel.qms.measures.engine.adapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.brinorel.qms.expression.Value;
import org.brinorel.qms.expression.engine.adapter.AdapterUtil;
import org.brinorel.qms.expression.engine.adapter.Command;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.data.Data;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.measure.CompositeResult;
import org.brinorel.qms.measures.engine.data.Outcome;

public class OutcomeAdapter extends AdapterImpl implements Command {

	/**
	 * Type tag that MeasuresResultAdapter compares against before it publishes a result.
	 */
	public static final String BUCKET = "Bucket";
	public static final String COMPOSITERESULT = "CompositeResult";

	public boolean isAdapterForType(Object type) {
		if (type == OutcomeAdapter.class)
			return true;
		return false;
	}

	/** Override Method */
	@Override
	public Object evaluate(Context ctx) throws ExpressionEngineException {

		Outcome anOutCome = null;

		try {
			org.brinorel.qms.measure.Outcome outcome = (org.brinorel.qms.measure.Outcome) target;
			if (outcome.getBucket() != null) {
				String value = outcome.getBucket();
				// The dates are read from the current topic under "TOPIC_START_DATE" and
				// "TOPIC_END_DATE" and cast to Date.
				anOutCome = new Outcome(BUCKET, value,
						(Date) ctx.lookup(Context.Type.CURRENT_TOPIC, "TOPIC_START_DATE"),
						(Date) ctx.lookup(Context.Type.CURRENT_TOPIC, "TOPIC_END_DATE"));
				if (outcome.getCompositeResult() != null) {
					// Null when every child of the composite result is a Value.
					anOutCome.setMeasureValue(handleCompositeData(ctx, outcome.getCompositeResult()));
				}
			}
		} catch (Exception e) {
			// Only the message of the caught exception is kept.
			throw new ExpressionEngineException(e.getMessage());
		}

		return anOutCome;
	}

	private String handleCompositeData(Context ctx, CompositeResult compositeResult) throws Exception {
		// Values are skipped; the remaining children are evaluated as expressions
		List<EObject> children = filterValues(compositeResult
				.eContents());

		if (!children.isEmpty()) {

			// The remaining children are evaluated together, and the formatted content of the
			// resulting data becomes the measure value string.
			Data data = AdapterUtil.evaluateChildrenForEObject(ctx, children);
			return data.getFormattedContent();
		}
		return null;
	}

	/**
	 * Keeps every child that is not a Value, in its original order.
	 */
	private List<EObject> filterValues(EList<EObject> contents) {

		List<EObject> temp = new ArrayList<EObject>();
		for (EObject child : contents) {
			if (!(child instanceof Value)) {
				temp.add(child);
			}

		}
		return temp;
	}

}
