/*
 * Measures how far each row's date lies from today as a non-negative count of years, months or
 * days, chosen by the diffType a subclass sets in setDiffType. internalExecute sets the unit,
 * prepares indeterminate-row tracking, then walks the rows. Each date is validated and, unless it
 * is UTD, parsed with the format argument. Today is built from the current time as MM-dd-yyyy text
 * and parsed again. In GRID mode every usable row gets the year count and other rows are marked
 * indeterminate. In any other mode diffType picks the month, day or year routine and the first
 * row's result is returned.
 */
package org.brinorel.qms.expression.engine.method;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.brinorel.qms.expression.Mode;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.expression.engine.exception.MethodException;
import org.brinorel.qms.expression.engine.utils.DateUtils;

public abstract  class DateSpecificDiffCurrentYear  extends GridMethod {
	/**
	 * Calendar field constant compared in executeDateTimeDiff to choose a routine; it stays -1
	 * until setDiffType runs.
	 */
	protected int diffType = -1;		
	
		
	@Override
	public Object internalExecute(Context ctx) throws ExpressionEngineException {		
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
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy");
			String datetime = dateFormat.format(date2);
			date2 = DateUtils.getDate(datetime,(String) getArguments().get(FORMAT_INDEX));
			if(Mode.GRID.equals(ctx.getCurrentStatementMode()))
			{
				if( date1Grid && !Method.isUTD(date1Str) )		
				{
					returnList.add( getSpecificYearsDiff( date2, date1) );
				}
				else
				{
					markThisRowForIndereminateResult(i);
				}
			}
			else
			{
				// Only MONTH and DAY_OF_YEAR get their own routines; any other diffType, including
				// -1, falls through to the year count.
				if(diffType == Calendar.MONTH)
					return getSpecificMonthsDiff(date2,date1);
				else if(diffType == Calendar.DAY_OF_YEAR)
					return getSpecificDaysDiff(date2,date1);
				else	
					return getSpecificYearsDiff(date2, date1);
			}
			}
			catch(MethodException me)
			{
				// MethodException passes through unchanged; any other exception becomes an
				// ExpressionEngineException that carries only its message.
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
	 * Takes the absolute gap between the calendar years and adds one when the later-year date's
	 * day of year is at or past the earlier one's. Example: years 4 apart, later day of year 100,
	 * earlier 50, give 4 + 1 = 5. With the later day at 40 the result stays 4. Two dates in the
	 * same year give 0.
	 */
	private Integer getSpecificYearsDiff(Date date1, Date date2) throws Exception{
		
		int yearsError = 0;
		Calendar cal1 = DateUtils.getCalendar(date1);
		Calendar cal2 = DateUtils.getCalendar(date2);
		Integer estimatedYears = Math.abs(cal1.get(Calendar.YEAR) - cal2.get(Calendar.YEAR));
		
		if(cal1.get(Calendar.YEAR) > cal2.get(Calendar.YEAR))
		{
			if(cal1.get(Calendar.DAY_OF_YEAR) >= cal2.get(Calendar.DAY_OF_YEAR))
				yearsError = 1;	
			
		}
		else if(cal2.get(Calendar.YEAR) > cal1.get(Calendar.YEAR))
		{	
			if(cal2.get(Calendar.DAY_OF_YEAR) >= cal1.get(Calendar.DAY_OF_YEAR))
				yearsError = 1;	
		}
		return estimatedYears + yearsError;
	}
	
	private Integer getSpecificMonthsDiff(Date date1, Date date2) throws Exception{
		Calendar cal1 = DateUtils.getCalendar(date1);
		Calendar cal2 = DateUtils.getCalendar(date2);
		
		Integer estimatedMonths = 0;
		
		// The branch is chosen by which date is later by year, then by month, so the count is
		// never negative.
		if(cal1.get(Calendar.YEAR) > cal2.get(Calendar.YEAR) || (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.MONTH) > cal2.get(Calendar.MONTH)))
		{
			// Example: same year, later month index 5 day 20, earlier month index 2 day 10, gives
			// 0 * 12 + 3 = 3. Because 20 > 10 the result becomes 4.
			estimatedMonths = (cal1.get(Calendar.YEAR) - cal2.get(Calendar.YEAR)) * 12 + (cal1.get(Calendar.MONTH) - 
					cal2.get(Calendar.MONTH));
			if(cal1.get(Calendar.DAY_OF_MONTH) > cal2.get(Calendar.DAY_OF_MONTH))
				estimatedMonths += 1;
		}
		else if(cal2.get(Calendar.YEAR) > cal1.get(Calendar.YEAR) || (cal2.get(Calendar.YEAR) == cal1.get(Calendar.YEAR) && cal2.get(Calendar.MONTH) > cal1.get(Calendar.MONTH)))
		{
			estimatedMonths = (cal2.get(Calendar.YEAR) - cal1.get(Calendar.YEAR)) * 12 + (cal2.get(Calendar.MONTH) - 
					cal1.get(Calendar.MONTH));
			
			if(cal2.get(Calendar.DAY_OF_MONTH) > cal1.get(Calendar.DAY_OF_MONTH))
				estimatedMonths += 1;
			
		}
		
		// Dates in the same month and year match neither branch and give 0, whatever their days.
		return estimatedMonths;
					
	}
	
	
	/**
	 * Counts whole 24-hour periods between the two instants and truncates the remainder, so 36
	 * hours apart gives 1. The absolute value keeps the result non-negative whichever date is
	 * later.
	 */
	private Integer getSpecificDaysDiff(Date date1, Date date2) throws Exception{
		Calendar cal1 = DateUtils.getCalendar(date1);
		Calendar cal2 = DateUtils.getCalendar(date2);
		
		long milliseconds1 = cal1.getTimeInMillis();
	    long milliseconds2 = cal2.getTimeInMillis();
	    long diff = Math.abs(milliseconds2 - milliseconds1);
	    long diffDays = diff / (24 * 60 * 60 * 1000);
		return (int)diffDays;
	}
	   
	protected abstract void setDiffType();

	/**
	 * Replaces gridDataPos with a new one-element array; pos is not read.
	 */
	protected void setGridDataPositions(int[] pos)
	{
		gridDataPos = new int[1];
	}
	
	protected int getDiffType() {		
		return diffType;
	}
}
