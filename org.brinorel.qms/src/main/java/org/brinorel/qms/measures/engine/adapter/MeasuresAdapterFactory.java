/*
 * Maps measure model objects to the adapters that evaluate them. It is a lazily created singleton,
 * which MeasuresEngine registers under the Measure type. adapt tests the object against seven
 * model types in a fixed order. On a match it builds a new adapter each time and sets the object
 * as its target; any other object yields null.
 */
package org.brinorel.qms.measures.engine.adapter;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.ecore.EObject;
import org.brinorel.qms.expression.engine.adapter.AdapterFactory;
import org.brinorel.qms.measure.MeasureFragmentType;
import org.brinorel.qms.measure.MeasureResult;
import org.brinorel.qms.measure.MeasureitemType;
import org.brinorel.qms.measure.MeasurestatementType;
import org.brinorel.qms.measure.MethodResult;
import org.brinorel.qms.measure.NextElementType;
import org.brinorel.qms.measure.Outcome;

public class MeasuresAdapterFactory extends AdapterFactory {

	private static MeasuresAdapterFactory INSTANCE = null;

	/**
	 * Protected, so callers outside the package and its subclasses obtain the shared instance
	 * through getInstance.
	 */
	protected MeasuresAdapterFactory() {
	}

	/**
	 * The first call creates the instance and later calls return that same one.
	 */
	public static MeasuresAdapterFactory getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new MeasuresAdapterFactory();
		}
		return INSTANCE;
	}

	@Override
	protected Adapter adapt(EObject eObj) {
		// The checks run in this order and the first match wins, which matters for an object that
		// is an instance of more than one of these types.
		if (eObj instanceof MeasureResult) {
			return createMeasureResultAdapter(eObj);
		}
		if (eObj instanceof MeasurestatementType) {
			return createMeasurestatementTypeAdapter(eObj);
		}
		if (eObj instanceof MeasureitemType) {
			return createMeasureitemTypeAdapter(eObj);
		}

		if (eObj instanceof NextElementType) {
			return createNextElementTypeAdapter(eObj);
		}
		if (eObj instanceof Outcome) {
			return createOutcomeAdapter(eObj);
		}
		if (eObj instanceof MethodResult) {
			return createMethodResultAdapter(eObj);
		}
		if (eObj instanceof MeasureFragmentType) {
			return createMeasureFragmentTypeAdapter(eObj);
		}
		// Null tells the caller that this factory has no adapter for the object.
		return null;

	}
	
	/**
	 * Each create method returns a fresh adapter whose target is the model object, which its
	 * evaluate method then casts to the matching model type.
	 */
	private Adapter createMeasureResultAdapter(EObject obj) {
		Adapter adapter = new MeasuresResultAdapter();
		adapter.setTarget(obj);
		return adapter;
	}

	private Adapter createMeasurestatementTypeAdapter(EObject obj) {
		Adapter adapter = new MeasureStatementTypeAdapter();
		adapter.setTarget(obj);
		return adapter;
	}

	private Adapter createMeasureitemTypeAdapter(EObject obj) {
		Adapter adapter = new MeasureitemTypeAdapter();
		adapter.setTarget(obj);
		return adapter;
	}

	private Adapter createNextElementTypeAdapter(EObject obj) {
		Adapter adapter = new NextElementTypeAdapter();
		adapter.setTarget(obj);
		return adapter;
	}

	private Adapter createOutcomeAdapter(EObject obj) {
		Adapter adapter = new OutcomeAdapter();
		adapter.setTarget(obj);
		return adapter;
	}

	private Adapter createMethodResultAdapter(EObject obj) {
		Adapter adapter = new MethodResultAdapter();
		adapter.setTarget(obj);
		return adapter;
	}

	private Adapter createMeasureFragmentTypeAdapter(EObject obj) {
		Adapter adapter = new MeasureFragmentTypeAdapter();
		adapter.setTarget(obj);
		return adapter;
	}
	

}
