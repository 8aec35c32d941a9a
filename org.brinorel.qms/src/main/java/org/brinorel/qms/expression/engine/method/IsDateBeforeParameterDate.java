/*
 * Compares, per row, a fixed parameter date against the answer stored in the input map for a named
 * question. Both are parsed with the same SimpleDateFormat pattern supplied by the caller. The
 * result is true only when both dates parse and the answer falls strictly before the parameter
 * date. Outside GRID mode the first row's result is returned as a single Boolean; in GRID mode one
 * Boolean per row is returned as a list.
 */
package org.brinorel.qms.expression.engine.method;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.brinorel.qms.expression.Mode;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.annotation.Argument;
import org.brinorel.qms.expression.engine.annotation.Metainfo;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;

/**
 * Checks if a date is before parameter date. Returns true if the date is before parameter date. Returns false if the date is same or after parameter date
 * 
 * 
 */
@Metainfo(name="IsDateBeforeParameterDate", core=false,
		result=Metainfo.Type.BOOLEAN, 
		methodType = Metainfo.MethodType.ALL,
		description="Checks if a date is after today. Returns true if the date is after today. Returns false if the date is before or equal to today.",
		arguments={
			@Argument(type=Metainfo.Type.STRING,
					mask="",
					description="Parameter date to check against. (Value parameter)"),
			@Argument(type=Metainfo.Type.STRING,
				    mask="",
				    description="Question code name value to compare parameter date with. (Value parameter)"),
			@Argument(type=Metainfo.Type.STRING,
				    mask="",
				    description="Date format (Value parameter)")},
		usage="Example: IsDateBeforeParameterDate('10-31-2010','A1600','MM-dd-yyyy'))")

public class IsDateBeforeParameterDate extends GridMethod {
    
	@Override
	public Object internalExecute(Context ctx) throws ExpressionEngineException {	
		initializeindeterminateDataMpa(ctx);    
	    Object result=IsDateBeforeParameterDate2(ctx);    
		return result;
	}	
		
	private Object IsDateBeforeParameterDate2( Context ctx) throws ExpressionEngineException {
		
	    List<Boolean> returnList = new ArrayList<Boolean>();	    
	    int size=getMaxDataSize(ctx);
	    // A missing input map yields a single false whatever the mode.
	    Map<String, ArrayList<String>>  inputMap = (Map<String, ArrayList<String>> )ctx.lookup(Context.Type.INPUT);
	    if (inputMap == null) { return false; }
	    
        for (int i=0;i<size;i++)
        {	
        	// The arguments come in the order parameter date, question code, format pattern, for
        	// example '10-31-2010', 'A1600', 'MM-dd-yyyy'.
        	String sparamDate = (String)retrieveDataByMode(0,i,ctx);        	
        	String sdateToCheck = (String)retrieveDataByMode(1,i,ctx);
        	String format = (String)retrieveDataByMode(2,i,ctx);
            
            String questionDate  = "";			
			// When the question has several answers the loop keeps the last one; an unanswered
			// question keeps the empty string.
			if (inputMap.containsKey(sdateToCheck))  {
                ArrayList<String> values = inputMap.get(sdateToCheck);
			    ArrayList<String> valueList = values;
			    if (valueList != null && valueList.size()!=0 ){
			    	for (String answer: valueList) {
				    	questionDate = answer; 
					}
			    }			   
			}
			
			Date currentDate = new Date();
			// Built from the row's own format argument, so each row may use its own pattern; a
			// null or malformed pattern makes the constructor throw.
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			Date paramDate = null;
			try {
				// A parse failure is printed and leaves the date null, which later forces the
				// result to false.
				paramDate = sdf.parse(sparamDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			Date dateToCheck  = null;
			try {
				// An empty answer cannot be parsed, so an unanswered question ends up false rather
				// than raising an error.
				dateToCheck  = sdf.parse(questionDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			boolean returnValue = false;
			if (paramDate == null || dateToCheck == null) {
				returnValue = false;
			} else	  if (dateToCheck.before(paramDate)) { 
				returnValue = true;
	        } else { 			
				returnValue = false;
			}
			
			
			
				 if (!Mode.GRID.equals(ctx.getCurrentStatementMode()))		
			    {
					 //at his point, it must be a single value so return it - risk of if the input contained a list of grid data rather than a single value 
					 return returnValue;
			    } 
				 //current mode is grid
				 returnList.add(returnValue);			 
			 
			 
	    }//end for each data
        
         return  returnList;
	}//end method
	

	@Override
	protected void setGridDataPositions(int[] pos) {
		// A one-element int array holds {0}, so handleGridParams checks only argument 0, the
		// parameter date, for missing data.
		gridDataPos = new int[1];
	}
	

}/*end class*/
