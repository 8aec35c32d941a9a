package org.brinorel.qms.expression.engine.method;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.brinorel.qms.expression.Mode;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.expression.engine.exception.MethodException;
import org.brinorel.qms.expression.engine.utils.DateUtils;

/**
 * Class representing methods that operate based on a difference between two 
 * dates in a give time unit.
 */
public abstract  class DateTimeDiff extends GridMethod {
	/**
	 * Set by the subclass in setDiffType before every run; -1 means it has not been set yet.
	 */
	protected int diffType = -1;
	  
	public Object internalExecute(Context ctx) throws ExpressionEngineException {		
		// setDiffType runs on each execution, so getDiffType is valid before fieldDifference uses
		// it.
		setDiffType();
		initializeindeterminateDataMpa(ctx);
		return executeDateTimeDiff(ctx);		
	}
    
	
	@SuppressWarnings("unchecked")
	private Object executeDateTimeDiff(Context ctx) throws ExpressionEngineException {		
		
		List returnList = new ArrayList();
		
		// Argument layout: date1, time1, date2, time2, then a date format shared by both dates.
		final int DATE1_INDEX = 0;
		final int TIME1_INDEX = 1;
		final int DATE2_INDEX = 2;
		final int TIME2_INDEX = 3;
		final int FORMAT_INDEX = 4;
		int size = getMaxDataSize(ctx);
		String date1Str;
		boolean date1Grid;
		Date date1;
		String time1Str;
		boolean time1Grid;
		String date2Str;
		boolean date2Grid;
		Date date2;
		String time2Str;
		boolean time2Grid;
		
		for (int i = 0; i < size; i++) {
			try{
			date1Str = (String) retrieveDataByMode(DATE1_INDEX,i,ctx);
			date1Grid = isAGridQuestion(DATE1_INDEX,ctx);
			date1 = null;
			applyDateValidationPolicy(date1Str,ctx,date1Grid);
			if(!Method.isUTD(date1Str))
				date1 = DateUtils.getDate(date1Str,(String) getArguments().get(FORMAT_INDEX));
			
			time1Str = (String) retrieveDataByMode(TIME1_INDEX,i,ctx);
			time1Grid = isAGridQuestion(TIME1_INDEX,ctx);
			// Times are only validated, never parsed here; DateUtils.setHrMin applies them later
			// in getDateTimeDiff.
			applyTimeValidationPolicy(time1Str,ctx,time1Grid);			
			
			date2Str = (String) retrieveDataByMode(DATE2_INDEX,i,ctx);
			date2Grid = isAGridQuestion(DATE2_INDEX,ctx);
			date2 = null;
			applyDateValidationPolicy(date2Str,ctx,date2Grid);
			if(!Method.isUTD(date2Str))
			date2 = DateUtils.getDate(date2Str,(String) getArguments().get(FORMAT_INDEX));
			
			time2Str = (String) retrieveDataByMode(TIME2_INDEX,i,ctx);
			time2Grid = isAGridQuestion(TIME2_INDEX,ctx);
			applyTimeValidationPolicy(time2Str,ctx,time2Grid);
			
			if(Mode.GRID.equals(ctx.getCurrentStatementMode()))
				{
				// && binds tighter than ||, so one valid date/time pair is enough for a row to be
				// added. Rows that fail this test are marked indeterminate, as DateDiff does.
				if( date1Grid && !Method.isUTD(date1Str) 
						&& !Method.isIndeterminate(time1Str) || date2Grid && !Method.isUTD(date2Str) && !Method.isIndeterminate(time2Str))
					returnList.add( getDateTimeDiff(date1,time1Str,date2,time2Str) );
				else
					markThisRowForIndereminateResult(i);
				}
			else
			{
				// Outside grid mode the first row decides the result, and the dates may be null
				// when they are UTD.
				return getDateTimeDiff(date1,time1Str,date2,time2Str);
			}
			}
			catch(MethodException me)
			{
				throw me;
			}
			catch (Exception e)
			{
				throw new ExpressionEngineException(e.getMessage());
			}
		}		
		return returnList;	
	}		
	/**
	 * Hours and minutes are merged into each date first, so the unit difference takes the time of
	 * day into account.
	 */
	private Integer getDateTimeDiff(Date date1, String time1, Date date2, String time2) throws Exception{
		date1 = DateUtils.setHrMin(date1,time1);
		date2 = DateUtils.setHrMin(date2,time2);
		return new Integer( DateUtils.fieldDifference(date1, date2, getDiffType()));
	}
	protected abstract void setDiffType();
	protected int getDiffType() {		
		return diffType;
	}
	
	protected void setGridDataPositions(int[] pos)
	{
		gridDataPos = new int[1];
	}
}
