/*
 * Singleton factory that binds edit-model nodes to adapters through setTarget. An EditResult model
 * node gets an EditResultAdapter, an Error node gets an ErrorAdapter, and any other object gets
 * null.
 */
package org.brinorel.qms.edit.engine.adapter;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.ecore.EObject;
import org.brinorel.qms.edit.EditResult;
import org.brinorel.qms.expression.engine.adapter.AdapterFactory;

public class EditAdapterFactory extends AdapterFactory {

	private static EditAdapterFactory INSTANCE = null;
	
	protected EditAdapterFactory() { /*noop*/ }
	
	public static EditAdapterFactory getInstance() {
		if (INSTANCE == null)
			INSTANCE = new EditAdapterFactory();
		
		return INSTANCE;
	}
	
	@Override
	protected Adapter adapt(EObject eObj) {
		// A null eObj fails both instanceof checks and also yields null.
		if (eObj instanceof EditResult)
			return createEditResultAdapter(eObj);
		else if (eObj instanceof org.brinorel.qms.edit.Error)
			return createErrorAdapter(eObj);
		else
			return null;
	}

	private Adapter createEditResultAdapter(EObject obj) {
		Adapter adapter = new EditResultAdapter();
		adapter.setTarget(obj);
		
		return adapter;
	}
	
	private Adapter createErrorAdapter(EObject obj) {
		Adapter adapter = new ErrorAdapter();
		adapter.setTarget(obj);
		
		return adapter;
	}
}
