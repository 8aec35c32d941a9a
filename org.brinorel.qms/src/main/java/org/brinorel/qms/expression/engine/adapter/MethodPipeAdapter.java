/*
 * Evaluates the children of a method pipe one after another and returns the Data of the last one.
 * Earlier results matter only through what they change in the context. With no children the result
 * is null.
 */
package org.brinorel.qms.expression.engine.adapter;

import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.brinorel.qms.expression.MethodPipe;
import org.brinorel.qms.expression.engine.data.AbstractDataAdapter;
import org.brinorel.qms.expression.engine.data.Data;
import org.brinorel.qms.expression.engine.data.DataAdapter;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.expression.engine.exception.MethodException;

public class MethodPipeAdapter extends AbstractDataAdapter {

	@Override
	public Object evaluate(Context context)
			throws ExpressionEngineException {
		
		Data data = null;

		// MethodException and ExpressionEngineException pass through unchanged; any other
		// exception is wrapped in an ExpressionEngineException.
		try {
			MethodPipe mp = (MethodPipe)target;
			data = evaluateChildrenInSequence(context, mp);
		}catch (MethodException me)  {
			throw me;
		} catch (ExpressionEngineException eee) {
			throw eee;
		} catch (Exception e) {
			throw new ExpressionEngineException("Error Occurred in Expression engine", e);
		} 
		return data;

	}
	
	//Evaluates the children in order and returns the data of the last one
	private Data evaluateChildrenInSequence(Context ctx, EObject eObj) throws Exception {
		
		 Data data = null;
		 List<EObject> children = eObj.eContents();
		 for(EObject child: children) {
			 // Each child gets a fresh adapter from the factory, and data is overwritten on every
			 // pass.
			 data = ((DataAdapter)AdapterFactory.createAdapter(child)).evaluateData(ctx);
		 }
		 return data;		
	}
	
	/**
	 * evaluate already yields Data, so the object is only cast back.
	 */
	@Override
	protected Data returnData(Context context, Object obj) {
		return (Data) obj;
	}
	
}
