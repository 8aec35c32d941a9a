/*
 * Grid-capable base for date-difference methods: a subclass picks the calendar field in
 * setDiffType, and each row's difference between two dates is computed by
 * DateUtils.fieldDifference with that field. Both dates are parsed with the format given as the
 * third argument. Outside GRID mode the first row's difference is returned; in GRID mode a list of
 * Integers.
 */
package org.brinorel.qms.expression.engine.method;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.brinorel.qms.expression.Mode;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.expression.engine.exception.MethodException;
import org.brinorel.qms.expression.engine.utils.DateUtils;

public abstract class DateDiff extends GridMethod{

	/**
	 * Stays -1 until setDiffType runs, which internalExecute does before any row is processed.
	 */
	protected int diffType = -1;

	@Override
	public Object internalExecute(Context ctx) throws ExpressionEngineException {
		
		setDiffType();
		
		initializeindeterminateDataMpa(ctx);
		return executeDateTimeDiff(ctx);
		
	}

	
	private Object executeDateTimeDiff(Context ctx) throws ExpressionEngineException {
	
		List<Integer> returnList = new ArrayList<Integer>();
		
		int DATE1_INDEX=0;
		int DATE2_INDEX=1;
		int FORMAT_INDEX=2;
		
		int size = getMaxDataSize(ctx);
		
		for(int i =0 ; i< size ; i++){
	
				try {
					
					String date1Str= (String) retrieveDataByMode(DATE1_INDEX,i,ctx);
					boolean date1Grid = isAGridQuestion(DATE1_INDEX,ctx);
					Date date1=null;
					
					applyDateValidationPolicy(date1Str, ctx, date1Grid);
					// date1 stays null when Method.isUTD holds for its string, and is then passed
					// on as null.
					if(! Method.isUTD(date1Str)){
						date1 =DateUtils.getDate(date1Str, (String)getArguments().get(FORMAT_INDEX));
					}
					
					String date2Str= (String) retrieveDataByMode(DATE2_INDEX,i,ctx);
					boolean date2Grid = isAGridQuestion(DATE2_INDEX,ctx);
					Date date2=null;
					
					applyDateValidationPolicy(date2Str, ctx, date2Grid);
					if(! Method.isUTD(date2Str)){
					date2 =DateUtils.getDate(date2Str, (String)getArguments().get(FORMAT_INDEX));
					}
					
					
					if( Mode.GRID.equals(ctx.getCurrentStatementMode())){
						
						// A row gets a value only if at least one date comes from a grid question
						// and is not UTD by Method.isUTD; other rows are marked indeterminate and
						// skipped, so the list can be shorter than size.
						if((date1Grid && ! Method.isUTD(date1Str)) ||
								(date2Grid && ! Method.isUTD(date2Str)) ){
								
							returnList.add(getDaysDiff(date1,date2));
						}else{
							markThisRowForIndereminateResult(i);
						}
						
					}else{
						
						return getDaysDiff(date1,date2);
					}
				
				}catch(MethodException me){
					
					throw me;
					
				}catch (Exception e) {
					
					// Other failures are rethrown as ExpressionEngineException keeping only the
					// message; MethodException passes through unchanged.
					throw new ExpressionEngineException(e.getMessage());
					
				}
		}
		
		return returnList;
	}

	
	private Integer getDaysDiff(Date date1, Date date2) throws Exception{
		
		return new Integer(DateUtils.fieldDifference(date1,date2, diffType));
		
	}
	
	@Override
	protected void setGridDataPositions(int[] pos) {
		
		gridDataPos = new int[1];
		
	}
	
	protected abstract void setDiffType();
	
	protected int getDiffType() {
		return diffType;
	}

}
