/*
 * Evaluates a Term by passing its children to AdapterUtil.evaluateChildrenForEObject and returning
 * the Data that call produces. returnData only casts it back. MethodException and
 * ExpressionEngineException pass through unchanged, and any other exception is wrapped in an
 * ExpressionEngineException.
 */
package org.brinorel.qms.expression.engine.adapter;

import org.brinorel.qms.expression.Term;
import org.brinorel.qms.expression.engine.data.AbstractDataAdapter;
import org.brinorel.qms.expression.engine.data.Data;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.expression.engine.exception.MethodException;

/**
 * Adapter to handle Term 
 *
 */
public class TermAdapter extends AbstractDataAdapter {
	
	/**
	 * Answers true only when asked for this exact class.
	 */
	@SuppressWarnings("rawtypes")
    public boolean isAdapterForType(Object type) {
		if (type == TermAdapter.class) {
			return true;
		}	
		return false;
	}
	

	@Override
	public Object evaluate(Context context)
			throws ExpressionEngineException {
		Data cnvrtdData = null;
        try {
            Term term = (Term)target;
            cnvrtdData = AdapterUtil.evaluateChildrenForEObject(context, term);
        	
		} catch (MethodException me) {
			throw me;
		} catch (ExpressionEngineException eee) {
		    throw eee;
		} catch (Exception e) {
		    throw new ExpressionEngineException("Error Occurred in Expression engine",e);
		}
        return cnvrtdData;		
	}

	
	@Override
	protected Data returnData(Context context, Object obj) {
		return (Data) obj;
	}
	
}
