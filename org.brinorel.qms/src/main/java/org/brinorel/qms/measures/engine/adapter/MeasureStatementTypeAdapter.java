/*
 * Evaluates a measure statement's condition and branches on the Boolean outcome. The first measure
 * result whose type matches is passed to AdapterUtil.handleResult; if none matches, the first
 * matching next element is executed instead. Statement outcomes are stored in the context's
 * ElementReferences, so a statement met again in the same run is not executed again, though its
 * result handling is repeated. Any earlier "MEASURERESULTS" output is removed before publishing or
 * branching, so a stale result does not survive. evaluate always returns null.
 */
package org.brinorel.qms.measures.engine.adapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.brinorel.qms.expression.Statement;
import org.brinorel.qms.expression.engine.adapter.AbstractExpressionEngineAdapter;
import org.brinorel.qms.expression.engine.adapter.AdapterUtil;
import org.brinorel.qms.expression.engine.adapter.Command;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.measure.MeasureResult;
import org.brinorel.qms.measure.MeasurestatementType;
import org.brinorel.qms.measure.NextElementType;

public class MeasureStatementTypeAdapter extends AbstractExpressionEngineAdapter implements Command {

	public boolean isAdapterForType(Object type) {
		if (type == MeasureStatementTypeAdapter.class)
			return true;
		return false;
	}

	@Override
	public Object evaluate(Context context) throws ExpressionEngineException {
		MeasurestatementType ms = (MeasurestatementType) target;
		// Null when the measure statement has no statement, or when executing it gave null; then
		// nothing is published and no branch is taken.
		Boolean returnVal = evaluateStatement(ms.getStatement(), context);
		if (returnVal != null) {
			MeasureResult mr = getMeasureResultOfReqdResultType(
					ms.getMeasureResult(), returnVal);
			if (mr != null) {
				if (context.lookup(Context.Type.OUTPUT,
						"MEASURERESULTS") != null) {
					// Removed first so that only the result handled below can end up under this
					// key.
					context.lookup(Context.Type.OUTPUT).remove(
							"MEASURERESULTS");
				}

				List<MeasureResult> temp = new ArrayList<MeasureResult>();
				temp.add(mr);
				AdapterUtil.handleResult(temp, returnVal, context);
			} else {
				NextElementType ne = getNextElementOfReqdResultType(
						ms.getNextElement(), returnVal);
				if (ne != null) {
					if (context.lookup(Context.Type.OUTPUT,
							"MEASURERESULTS") != null) {
						// Cleared before following the branch, so the next statement starts with
						// no published result.
						context.lookup(Context.Type.OUTPUT).remove(
								"MEASURERESULTS");
					}
					executeAdapter(ne, context);
				}
			}
		}
		else {
			logMessage(context,"\n*************************the statement is null and measure statement may be left empty");
		}
		return null;
	}
	
	/**
	 * @param mresults
	 * @param returnVal
	 * @return
	 */
	private MeasureResult getMeasureResultOfReqdResultType(List<MeasureResult> mresults,Boolean returnVal){
		Iterator iterator = mresults.iterator();
		// Null entries are skipped, and the first result whose type equals the outcome wins. For
		// example, with outcome TRUE and results typed [false, true, true], the second result is
		// returned.
		while(iterator.hasNext()){
			MeasureResult mresult = (MeasureResult)iterator.next();
			if(mresult == null)
			{
				continue;
			}
            if(mresult.isType() == returnVal)
            {
            	return mresult;
            }
		}
		return null;
	}
	
	/**
	 * @param nextElements
	 * @param returnVal
	 * @return
	 */
	private NextElementType getNextElementOfReqdResultType(List nextElements,Boolean returnVal){
		if(returnVal == null){
			return null;
		}
		Iterator iter = nextElements.iterator();
		while(iter.hasNext()){
			NextElementType ne = (NextElementType)iter.next();
			// The first next element whose type equals the outcome is chosen; later matches are
			// ignored.
			if(ne.isType() == returnVal)
			{
				return ne;
			}
		}
		return null;
	}

	/**
	 * @param stmt
	 * @param ctx
	 * @return
	 * @throws ExpressionEngineException 
	 */
	private Boolean evaluateStatement(Statement stmt, Context ctx) throws ExpressionEngineException{
		if(stmt == null){
			return null;
		}
		// A cached null counts as a miss, so a statement whose result was null is executed again.
		if(ctx.getElementReferences().getResultFromCache(stmt) != null){
			Boolean returnVal = ctx.getElementReferences().getResultFromCache(stmt);
			logMessage(ctx,"\n-------------------------------------------------------");
		    logMessage(ctx,"This statement was executed earlier. Check log above for details.");
			logMessage(ctx, "Evaluate Statement: "+ stmt.getName()		+ " ,Result " + returnVal
		                    + " ,Status : Normal Exit. ");
			logMessage(ctx,"-------------------------------------------------------");
		    if(returnVal != null)
			{
				// Result handling is repeated for a cached outcome, so the context gets the same
				// effects as on the first run.
				AdapterUtil.handleResult(stmt.getResult(), returnVal, ctx);
			}
			return returnVal;
		}
		else{
			Boolean returnVal = (Boolean)executeAdapter(stmt, ctx);
			// Stored even when null.
			ctx.getElementReferences().addResultInCache(stmt, returnVal);
			return returnVal;
		}
	}
	
}
