package org.brinorel.qms.expression.engine.method;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.brinorel.qms.expression.Mode;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.annotation.Argument;
import org.brinorel.qms.expression.engine.annotation.Metainfo;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;

/**
 * Return 1 if a new record, 2 if it is a correction
 * 
 * 
 */
@Metainfo(name="GetX0800TypeOfRecord", core=false,
		result=Metainfo.Type.STRING, 
		methodType = Metainfo.MethodType.ALL,
		description="Returns 1 if a new record, 2 if it is a correction",
		arguments={
			@Argument(type=Metainfo.Type.STRING,
					mask="",
					description="Name of field to determine record type")
			},
		usage="getX0800TypeOfRecord")

public class GetX0800TypeOfRecord extends GridMethod {
    
	 // Filled from the context's INPUT map on every execute call; values are treated as lists of
	 // answers keyed by question code.
	 Map<String, String>  inputMap = null;
	 
	
	@Override
	public Object internalExecute(Context ctx) throws ExpressionEngineException {	
		
		 initializeindeterminateDataMpa( ctx);    
		 inputMap= (Map<String, String>)ctx.lookup(Context.Type.INPUT);
        
		 Object result= getC0500(ctx); 	     
		 return result;
	}	
		
	// Yields "1" when the last answer of the named question is "00" or "0", or when the question
	// has no answer, since the default is "00"; any other answer yields "2".
	private Object getC0500( Context ctx) throws ExpressionEngineException {
		
	    List<String> returnList = new ArrayList<String>();	    
	    int size=getMaxDataSize(ctx);
        
        for (int i=0;i<size;i++)
        {	
	        String sQuestion		  = (String)retrieveDataByMode(0,i,ctx);		
			
			// The default of "00" makes a missing or unanswered question count as a new record.
			String X0800 = "00";			
			if (inputMap.containsKey(sQuestion )) {
			    Object values = inputMap.get(sQuestion );
			    ArrayList<String> valueList = (ArrayList<String>)values;
			    if (valueList != null && valueList.size()>0 ) {
			    	// Only the last element survives the loop, so with answers ["00","05"] the
			    	// result comes from "05".
			    	for (String answer: valueList) {
				    	X0800 =answer; 
					}
			    }			   
			}
			
			String value = "0";
			if (X0800.trim().equals("00") || X0800.trim().equals("0")  ) {
				value = "1";
			}else {
				value = "2";
			}
			
				
				 // Outside GRID mode getMaxDataSize returns 1, so the first value is returned
				 // directly instead of a list.
				 if (!Mode.GRID.equals(ctx.getCurrentStatementMode()))
			    {
					 //at his point, it must be a single value so return it - risk of if the input contained a list of grid data rather than a single value 
					 return value;
			    } 
				 //current mode is grid
				 returnList.add(value);			 
			 
			 
	    }//end for each data
        
         return  returnList;
	}//end method	
	

	@Override
	protected void setGridDataPositions(int[] pos) {
		// The pos argument is ignored; a one-element array of zero marks argument 0 as the only
		// grid parameter checked by handleGridParams.
		gridDataPos = new int[1];
	}
	


}/*end class*/
