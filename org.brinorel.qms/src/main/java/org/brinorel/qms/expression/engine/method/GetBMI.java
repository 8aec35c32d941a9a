package org.brinorel.qms.expression.engine.method;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.math.NumberUtils;
import org.brinorel.qms.expression.Mode;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.annotation.Argument;
import org.brinorel.qms.expression.engine.annotation.Metainfo;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;

/**
 * Calculates the BMI from a height and a weight answer, per grid row.
 * Returns 20 when either value is missing, not numeric or 0.
 */
@Metainfo(name="GetBMI",
core = false,
result = Metainfo.Type.NUMBER,
methodType = Metainfo.MethodType.ALL,
description="Calculates the BMI using height (in inches) and weight (in pounds)",
arguments = {
        @Argument(type = Metainfo.Type.STRING, mask = "", description = "Enter the heigth in inches. (use value type)"),
        @Argument(type = Metainfo.Type.STRING, mask = "", description = "Enter the weight in pounds. (use value type)")
},
usage = "Example: GetBMI(HEIGHT, WEIGHT)" + "HEIGHT = 70" + "WEIGHT=200" + "result = 28.69")

public class GetBMI extends GridMethod {
    Map<String, ArrayList<String>> inputMap = null;

    public GetBMI() {

    }
    
    @Override
	public Object internalExecute(Context ctx) throws ExpressionEngineException {
		initializeindeterminateDataMpa(ctx);
		return getBMI(ctx);
	}


    //Gets the BMI calculation results per row
    //Looping per row will allow the entire grid to be processed
	private Object getBMI(Context ctx) throws ExpressionEngineException {
	    // The input map is kept in a field so getValueFromMap can read it for every row.
	    inputMap = ctx.lookup(Context.Type.INPUT);

	    List<Double> returnList = new ArrayList<Double>();
	    
		int size = getMaxDataSize(ctx);
		
		// Each grid row is handled on its own, so one row's missing answer never changes another
		// row's BMI.
		for (int i = 0;i < size;i++) {			
			//question names
			String K0200AQuestion = (String) retrieveDataByMode(0, i, ctx);
			String K0200BQuestion = (String) retrieveDataByMode(1, i, ctx);					
			
			//Answer variables as a string
			String sHeight = getValueFromMap(K0200AQuestion);
			String sWeight = getValueFromMap(K0200BQuestion);			
			
			//what is returned for this row
			double bmi = 0;
			
	        /*
	         * if K0200A or K0200B are missing or have a value of 0
	         */
	         if(!NumberUtils.isNumber(sHeight) || !NumberUtils.isNumber(sWeight)) {
	        	// A blank or non-numeric answer gives 20 rather than an error.
	        	bmi = 20;
	         }	         
	         else { //K0200A and K0200B have numeric values
	        	 // isNumber also accepts decimals such as "70.5", so the values are parsed as doubles.
	        	 double height = Double.parseDouble(sHeight);
	        	 double weight = Double.parseDouble(sWeight);

	             if(height ==0 || weight == 0) {
	            	 bmi = 20;
	             }
	        	 else {
	                 // Example: height 70, weight 200 gives 703 * 200 / 4900 = 28.69 after
	                 // rounding; the value returned here is not rounded.
	                 bmi = calculateBMI(height, weight);
	        	 }
	         }
			 
				// Outside grid mode only the first row is computed and returned as a single
				// number.
				if (!Mode.GRID.equals(ctx.getCurrentStatementMode())) {
					
			        return bmi; //returns one cell
					
				}
			
				returnList.add(bmi);//this should add the BMI value to the return list			
		}
		return returnList;
	}       

    private double calculateBMI(double height, double weight) {
        
        // BMI = (weight in pounds / (height in inches x height in inches)) x 703
        double bmi = (703d * weight) / (height * height);
        return bmi;
    }
    
    // Rounds to two decimals, for example 28.6938 becomes 28.69.
    public static double round2(double num) {
        double result = num*100;
        result = Math.round(result);
        result = result/100;
        return result;
    }
    
    @Override
	protected void setGridDataPositions(int[] pos) {
		gridDataPos = new int[1];
	}
	
    // Returns the first answer of the question, or "" when there is none
    private String getValueFromMap(String questionName) {
    	// Only the first value of the answer list is used; a null or empty list gives "".
    	if(inputMap.containsKey(questionName)) {
    		ArrayList<String> values = inputMap.get(questionName);
    		ArrayList<String> valueList = values;
    		
    		if(valueList != null) {
    			for(Iterator<String> valueIt = valueList.iterator();
    			valueIt.hasNext();) {
    				String answer = valueIt.next();
    				String value = answer;
    				
    				return value;
    			}
    		}
    	}
    	return "";
    }
    
}
