/*
 * Runs measure models through the inherited expression engine and reads back the one result that
 * adapters publish under "MEASURERESULTS" in the context's output area. The constructor registers
 * the measure adapter factory for the Measure type, so the base engine can find adapters for
 * measure model objects. The list overload runs each id in turn and gives each result its id. It
 * clears the statement result cache after every id, so cached statement outcomes from one measure
 * are not reused by the next.
 */
package org.brinorel.qms.measures.engine;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.brinorel.qms.expression.Mode;
import org.brinorel.qms.expression.core.engine.ExpressionEngine;
import org.brinorel.qms.expression.core.engine.ExpressionService;
import org.brinorel.qms.expression.engine.adapter.AdapterFactory;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.measure.Measures;
import org.brinorel.qms.measures.engine.adapter.MeasuresAdapterFactory;
import org.brinorel.qms.measures.engine.data.MeasureResult;

public class MeasuresEngine extends ExpressionEngine {

	/**
	 * 
	 * @param measureModel
	 */
	public MeasuresEngine(Measures measureModel) {
		super(measureModel);
		AdapterFactory.registerFactory(ExpressionService.Type.Measure,
				MeasuresAdapterFactory.getInstance());
	}

	/**
	 * @param ctx
	 * @param item
	 */
	@Override
	public MeasureResult execute(Context ctx, String item) throws ExpressionEngineException {
		// The mode is set again on every call, before the base engine runs the item.
		ctx.setMode(Mode.ANY);
		super.execute(ctx, item);
		MeasureResult result = retrieveResult(ctx);
		return result;
	}

	/**
	 * @param ctx
	 * @param measureIds
	 * @return
	 * @throws ExpressionEngineException 
	 */
	public List<MeasureResult> execute(Context ctx, List<String> measureIds) throws ExpressionEngineException {
		
		long startTime = Calendar.getInstance().getTimeInMillis();
		List<MeasureResult> measureResults = new ArrayList<MeasureResult>();
		Iterator iter = measureIds.iterator();
		while(iter.hasNext()){
			String measureId = (String)iter.next();
			ctx.setMode(Mode.ANY);
			super.execute(ctx, measureId);
			MeasureResult result = retrieveResult(ctx);
			// Only the object returned by createNew gets the measure id, not the object still held
			// in the context.
			MeasureResult clone = MeasureResult
					.createNew(result);
			
			// Ids whose run published no result are skipped, so the returned list can be shorter
			// than measureIds.
			if (result != null && clone != null) {
				clone.setMeasureId(measureId);
				measureResults.add(clone);
			}
			
			
			
			ctx.getElementReferences().clearResultFromCache();
		
		}
		
		ctx.getElementReferences().clearResultFromCache();
		
		long endTime = Calendar.getInstance().getTimeInMillis();
		// Elapsed wall-clock time for the whole list, in milliseconds.
		System.out.println("Measures Execution time is: "+(endTime-startTime));
		
		return measureResults;
	}
	
	/**
	 * Returns null when nothing has been published under "MEASURERESULTS".
	 */
	private MeasureResult retrieveResult(Context ctx){
		MeasureResult result = null;
		if (ctx.lookup(Context.Type.OUTPUT,
				"MEASURERESULTS") != null) {
			result = (MeasureResult) ctx.lookup(Context.Type.OUTPUT,
					"MEASURERESULTS");
		}	
		return result;
				
	}

}
