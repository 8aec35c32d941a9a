/*
 * Resolves a method result reference by its trimmed method name. It looks first in the context's
 * method-result area and then in the input area. The value found is logged and returned, and
 * returnData turns it into string data.
 */
package org.brinorel.qms.measures.engine.adapter;

import java.util.List;

import org.brinorel.qms.expression.engine.adapter.Command;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.data.AbstractDataAdapter;
import org.brinorel.qms.expression.engine.data.Data;
import org.brinorel.qms.expression.engine.data.DataTypes;
import org.brinorel.qms.expression.engine.data.SingleData;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.expression.engine.method.CachedResult;
import org.brinorel.qms.measure.MethodResult;

public class MethodResultAdapter extends AbstractDataAdapter implements Command {

	@Override
	public Object evaluate(Context ctx) throws ExpressionEngineException {
		MethodResult mr = (MethodResult) target;
		Object o = lookIntoMethodResult(ctx, mr);
		// The input area is consulted only when the method-result area gave null.
		if (o == null) {
			o = lookIntoMethodHandles(ctx, mr);
		}
		logMessage(ctx,"\t\tMethod : "+ mr.getMethod().trim() + " , Result: " + o);
		return o;
	}
	
	/**
	 * @param ctx
	 * @param mr
	 * @return
	 */
	private Object lookIntoMethodHandles(Context ctx, MethodResult mr){
		return ctx.lookup(Context.Type.INPUT,mr.getMethod().trim());
	}

	/**
	 * @param ctx
	 * @param mr
	 * @return
	 */
	private Object lookIntoMethodResult(Context ctx, MethodResult mr) {

		// Results are fetched by the method name only, so that name must be unique.
		Object o = ctx.lookup(Context.Type.METHODRESULT, mr.getMethod().trim());		
		// A stored List is unwrapped to the result of its first CachedResult. Any other stored
		// object is returned as it is.
		if( (o != null) && (o instanceof List) ){
			List l = (List)o;
			if(l.get(0) != null){
				CachedResult c = (CachedResult)l.get(0);
				if(c != null){
					logMessage(ctx,"\t\tMethod : "+ mr.getMethod().trim() + " , Result: " + c.getResult());
					return c.getResult();
				}
			}
		}
		// Reached for a non-list value, for null, or for a list whose first entry is null; in that
		// last case the list itself is returned.
		return o;
	}

	/** Override Method */
	@Override
	public Data returnData(Context context, Object retObj) {
		// The value's trimmed string form is wrapped as String data.
		return new SingleData(retObj.toString().trim(), DataTypes.Type.String);
	}

}
