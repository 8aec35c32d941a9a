/*
 * Checks, per row, whether the integer given as argument 0 fits a minute total. The total is
 * summed from the answers of the comma-separated questions in argument 1, read from the context's
 * input map. Answers of "-" count as not assessed and add nothing; when their count equals the
 * number of listed names, the row passes. Otherwise the total must be at least 15 times the
 * number, at most 1440 times it when the number is positive, and at most 98 when it is 0. One
 * Boolean is returned outside grid mode, and a list of Booleans in grid mode.
 */
package org.brinorel.qms.expression.engine.method;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.brinorel.qms.expression.Mode;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.annotation.Argument;
import org.brinorel.qms.expression.engine.annotation.Metainfo;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.expression.engine.utils.NumberUtils;

@Metainfo(
    name = "ValidateDaysFromMinutes",
    core = false,
    result = Metainfo.Type.NUMBER,
    methodType = Metainfo.MethodType.ALL,
    description = "Calculates the value for D0300",
   arguments =
       { 
           @Argument(type = Metainfo.Type.STRING, mask = "", description = "Question to validate"),
           @Argument(type = Metainfo.Type.STRING, mask = "", description = "Questions used to help calculate question being validated(questions are a comma seperated list)")
       },
    usage = "Example: ValidateDaysFromMinutes(q ,(q,q,q))"
)
public class ValidateDaysFromMinutes extends GridMethod {
    
	// This field is reassigned from the split argument on every row and carries nothing between
	// rows.
	String[] answeredQuestions=null;
	
    @Override
    public Object internalExecute(Context ctx) throws ExpressionEngineException {
    	initializeindeterminateDataMpa(ctx);
        Object result = function(ctx);
        return result;
    }
    
    @SuppressWarnings("unchecked")
	private Object function(Context ctx) throws ExpressionEngineException  {
    	List<Boolean> returnList = new ArrayList<Boolean>();

    	int size = getMaxDataSize(ctx);
        
        Map<String, String> inputMap = (Map<String, String>) ctx.lookup(Context.Type.INPUT);
    	if(inputMap == null){
    	  return false;
    	} 
    	
        // valid is reset for each row, so every grid row reports its own result.
        boolean valid=true;
        
        for(int i=0; i < size; i++) {
        	valid=true;
        	
        	String questionToValidate = (String)retrieveDataByMode( 0, i, ctx);
        	String answeredQuestionsString =(String)retrieveDataByMode( 1, i, ctx);  
        	answeredQuestions = answeredQuestionsString.split(",");
        	
        	int totalMinutes = 0;
        	int questionValue = 0;
        	// Non-integer text leaves the number at 0, which selects the 98-minute limit.
        	if (NumberUtils.isNumericInteger(questionToValidate)) {
        		questionValue = NumberUtils.getIntegerValue(questionToValidate);
        	}
        	
        	int nonAssessed = 0;
        	
	    	for (int j=0; j< answeredQuestions.length;j++) {
	    		String question = answeredQuestions[j].trim();
		    	// Names absent from the input map are skipped, and summing continues with the next
		    	// name.
		    	if (!inputMap.containsKey(question)) {
		    		continue;
		    	}
		    	Object values = inputMap.get(question);
		    	ArrayList<String> valueList = (ArrayList<String>) values;
		    	
		    	//Summing stops at the first listed question without answers
		    	if (valueList == null || valueList.size() == 0) {
		    		break;
		    	}
		    	
		    	for (String answer : valueList) {
		    		int answerValue= 0;
		    		// Answers that are neither "-" nor integers add 0 and are not counted as not
		    		// assessed.
		    		if (answer.equals("-")) {
		    			nonAssessed++;
		    		}
		    		else {
		    			if (NumberUtils.isNumericInteger(answer)) {
		    				answerValue= NumberUtils.getIntegerValue(answer);		            			
		    			}
		    		}
		    		totalMinutes = totalMinutes + answerValue;
		    	}
	    	}
	    	
	        // nonAssessed counts "-" answers across all lists, so one question holding two "-"
	        // values counts twice against the number of names.
	        if (answeredQuestions.length == nonAssessed) {
	        	valid = true;
	        } else {
                // Example: number 2 with answers "30" and "45" gives 75 minutes, which is at least
                // 30 and at most 2880, so the row is valid. Number 3 with 30 minutes fails the
                // 45-minute floor.
                if (totalMinutes < (questionValue * 15)) {
			    	valid = false;
                }
                if (valid) {
	            	if (questionValue > 0) {
	            		if (totalMinutes > (questionValue * 1440)) {
	            			valid = false;
	            		}
	            	} else {
            			// This branch is reached for any number of 0 or below; a negative number
            			// fails this test, so only the floor check applies to it.
            			if (questionValue == 0 && totalMinutes > 98) {
            				valid = false;
            			}
	            	}
	            }
	        }
	    	
	    	if (Mode.GRID.equals(ctx.getCurrentStatementMode())) {
	            returnList.add(valid);		    		
	    	}
	    	else {
	            return valid;
	    	}
        }
    	return returnList;
	}

	@Override
	protected void setGridDataPositions(int[] pos) {
			gridDataPos = new int[1];
	}
}
