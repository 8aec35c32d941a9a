/*
 * Maps each expression model object to a new command adapter for that object, chosen by its
 * runtime type. getInstance lazily creates one shared factory. The constructor is protected, so
 * subclasses and same-package code can still create other instances. adapt runs instanceof checks
 * in a fixed order and returns the first match. An object that implements several of the checked
 * model types therefore gets the adapter of the earliest check, and an object matching none gets
 * null. Each create helper builds its adapter and sets the adapter's target to the object before
 * returning it, because every adapter's evaluate casts target back to its own model type.
 */
package org.brinorel.qms.expression.engine.adapter;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.ecore.EObject;

/**
 * Factory class. Supposed to be a singleton. But not enforced.
 */
public class ExpressionAdapterFactory extends AdapterFactory {
	/**
	 * Holds the shared factory; it stays null until getInstance is first called.
	 */
	private static ExpressionAdapterFactory INSTANCE = null;

	protected ExpressionAdapterFactory() {
		super();
	}

	/**
	 * Returns the shared factory, creating it on the first call and returning the same object
	 * after that.
	 */
	public static ExpressionAdapterFactory getInstance() {
		if (INSTANCE == null)
			INSTANCE = new ExpressionAdapterFactory();
		return INSTANCE;
	}

	/**
	 * The order of these checks matters only when an object is an instance of more than one listed
	 * type; Demographic is tested first.
	 */
	@Override
	protected Adapter adapt(EObject eObj) {
		if (eObj instanceof org.brinorel.qms.expression.Demographic) {
			return createDemographicAdapter(eObj);
		}
		if (eObj instanceof org.brinorel.qms.expression.Expression) {
			return createExpressionAdapter(eObj);
		}
		if (eObj instanceof org.brinorel.qms.expression.Item) {
			return createItemAdapter(eObj);
		}
		if (eObj instanceof org.brinorel.qms.expression.List) {
			return createListAdapter(eObj);
		}
		if (eObj instanceof org.brinorel.qms.expression.Lookup) {
			return createLookupAdapter(eObj);
		}
		if (eObj instanceof org.brinorel.qms.expression.Method) {
			return createMethodAdapter(eObj);
		}
		if (eObj instanceof org.brinorel.qms.expression.Range) {
			return createRangeAdapter(eObj);
		}
		if (eObj instanceof org.brinorel.qms.expression.Resident) {
			return createResidentAdapter(eObj);
		}
		if (eObj instanceof org.brinorel.qms.expression.Statement) {
			return createStatementAdapter(eObj);
		}
		if (eObj instanceof org.brinorel.qms.expression.Term) {
			return createTermAdapter(eObj);
		}
		if (eObj instanceof org.brinorel.qms.expression.Value) {
			return createValueAdapter(eObj);
		}
		if (eObj instanceof org.brinorel.qms.expression.Variable) {
			return createVariableAdapter(eObj);
		}
		if (eObj instanceof org.brinorel.qms.expression.Expression) {
			return createExpressionAdapter(eObj);
		}
		if (eObj instanceof org.brinorel.qms.expression.If) {
			return createIfAdapter(eObj);
		}
		if (eObj instanceof org.brinorel.qms.expression.MethodPipe) {
			return createMethodPipeAdapter(eObj);
		}
		if (eObj instanceof org.brinorel.qms.expression.Fragment) {
			return createFragmentAdapter(eObj);
		}
		if (eObj instanceof org.brinorel.qms.expression.FragmentLink) {
			return createFragmentLinkAdapter(eObj);
		}
		// Null means no adapter exists for this object's type, and callers must handle it.
		return null;
	}

	/**
	 * Binding the target here is required: for example, FragmentAdapter.evaluate casts target to
	 * Fragment and would fail on an unbound adapter.
	 */
	private Adapter createExpressionAdapter(EObject obj) {
		Adapter adapter = new ExpressionAdapter();
		adapter.setTarget(obj);
		return adapter;
	}

	private Adapter createStatementAdapter(EObject obj) {
		Adapter adapter = new StatementAdapter();
		adapter.setTarget(obj);
		return adapter;
	}

	private Adapter createItemAdapter(EObject obj) {
		Adapter adapter = new ItemAdapter();
		adapter.setTarget(obj);
		return adapter;
	}

	private Adapter createMethodAdapter(EObject obj) {
		Adapter adapter = new MethodAdapter();
		adapter.setTarget(obj);
		return adapter;
	}

	private Adapter createVariableAdapter(EObject obj) {
		Adapter adapter = new VariableAdapter();
		adapter.setTarget(obj);
		return adapter;
	}

	private Adapter createListAdapter(EObject obj) {
		Adapter adapter = new ListAdapter();
		adapter.setTarget(obj);
		return adapter;
	}

	private Adapter createValueAdapter(EObject obj) {
		Adapter adapter = new ValueAdapter();
		adapter.setTarget(obj);
		return adapter;
	}

	private Adapter createTermAdapter(EObject obj) {
		Adapter adapter = new TermAdapter();
		adapter.setTarget(obj);
		return adapter;
	}

	private Adapter createRangeAdapter(EObject obj) {
		Adapter adapter = new RangeAdapter();
		adapter.setTarget(obj);
		return adapter;
	}

	private Adapter createDemographicAdapter(EObject obj) {
		Adapter adapter = new DemographicAdapter();
		adapter.setTarget(obj);
		return adapter;
	}

	private Adapter createResidentAdapter(EObject obj) {
		Adapter adapter = new ResidentAdapter();
		adapter.setTarget(obj);
		return adapter;
	}

	private Adapter createLookupAdapter(EObject obj) {
		Adapter adapter = new LookupAdapter();
		adapter.setTarget(obj);
		return adapter;
	}

	private Adapter createIfAdapter(EObject obj) {
		Adapter adapter = new IfAdapter();
		adapter.setTarget(obj);
		return adapter;
	}

	private Adapter createMethodPipeAdapter(EObject obj) {
		Adapter adapter = new MethodPipeAdapter();
		adapter.setTarget(obj);
		return adapter;
	}

	private Adapter createFragmentAdapter(EObject obj) {
		Adapter adapter = new FragmentAdapter();
		adapter.setTarget(obj);
		return adapter;
	}

	private Adapter createFragmentLinkAdapter(EObject obj) {
		Adapter adapter = new FragmentLinkAdapter();
		adapter.setTarget(obj);
		return adapter;
	}
}
