/*
 * Computes, for each row of a date argument, the difference between today and that date in a
 * calendar unit that a subclass picks through setDiffType. internalExecute sets the unit, prepares
 * indeterminate-row tracking from the context, then walks the rows. Each row's date string is
 * validated and, unless it is UTD, parsed with the format argument. It is then compared with today
 * at midnight. In GRID mode results collect in a list, and rows that are not grid questions or are
 * UTD are marked indeterminate; in any other mode the first row's result is returned at once.
 */
package org.brinorel.qms.expression.engine.method;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.brinorel.qms.expression.Mode;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.expression.engine.exception.MethodException;
import org.brinorel.qms.expression.engine.utils.DateUtils;

public abstract  class DateDiffCurrentYear  extends GridMethod {
	/**
	 * Calendar field constant that getDaysDiff passes to DateUtils.fieldDifference; it stays -1
	 * until setDiffType runs.
	 */
	protected int diffType = -1;		
	
		
	@Override
	public Object internalExecute(Context ctx) throws ExpressionEngineException {		
		// setDiffType must run first, because every difference computed below reads diffType.
		setDiffType();
		initializeindeterminateDataMpa(ctx);
		return executeDateTimeDiff(ctx);		
	}
    
	
	@SuppressWarnings("unchecked")
	private Object executeDateTimeDiff(Context ctx) throws ExpressionEngineException {		
		
		List returnList = new ArrayList();
		final int DATE1_INDEX = 0;
		final int FORMAT_INDEX = 1;
		int size = getMaxDataSize(ctx);
		String date1Str;
		boolean date1Grid;
		Date date1;
		Date date2;
		for (int i = 0; i < size; i++) {
			try{
			date1Str = (String) retrieveDataByMode(DATE1_INDEX,i,ctx);
			date1Grid = isAGridQuestion(DATE1_INDEX,ctx);
			date1 = null;
			applyDateValidationPolicy(date1Str,ctx,date1Grid);
			if(!Method.isUTD(date1Str))
				date1 = DateUtils.getDate(date1Str,(String) getArguments().get(FORMAT_INDEX));
			date2 = new Date();//default as current
			// Formatting today as MM-dd-yyyy and parsing it back drops hours, minutes and seconds,
			// so the difference is measured from midnight today.
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy");
			String datetime = dateFormat.format(date2);
			// This reparse uses the same MM-dd-yyyy pattern, so it gets back today's date
			// whatever the caller's format argument is.
			date2 = dateFormat.parse(datetime);
			if(Mode.GRID.equals(ctx.getCurrentStatementMode()))
			{
				if( date1Grid && !Method.isUTD(date1Str) )		
				{
					returnList.add( getDaysDiff( date2, date1) );
				}
				else
				{
					markThisRowForIndereminateResult(i);
				}
			}
			else
			{
				// Outside GRID mode the loop never reaches a second row.
				return getDaysDiff(date2, date1);
			}
			}
			catch(MethodException me)
			{
				// MethodException passes through unchanged; any other exception, such as a parse
				// failure, becomes an ExpressionEngineException that carries only the message.
				throw me;
			}
			catch (Exception e)
			{
				throw new ExpressionEngineException(e.getMessage());
			}
		}	
		return returnList;				
	}		
	
	private Integer getDaysDiff(Date date1, Date date2) throws Exception{
		
		return new Integer( DateUtils.fieldDifference(date1, date2, diffType));
	}
	
	protected abstract void setDiffType();

	protected void setGridDataPositions(int[] pos)
	{
		gridDataPos = new int[1];
	}
	
	protected int getDiffType() {		
		return diffType;
	}
}
