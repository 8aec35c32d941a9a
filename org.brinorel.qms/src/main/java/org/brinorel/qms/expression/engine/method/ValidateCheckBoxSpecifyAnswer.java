/*
 * Produces the same checkbox validation codes as the last-answer variant, but the reference answer
 * is supplied per row as argument 1 instead of coming from the current question. Argument 0 names
 * the question whose selected values come from the input map. internalExecute initialises the
 * indeterminate data map before validateCheckbox reads the arguments and the row count. Outside
 * grid mode the first row's code is returned; in grid mode one code per row is collected into a
 * list.
 */
package org.brinorel.qms.expression.engine.method;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.expression.Mode;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.annotation.Argument;
import org.brinorel.qms.expression.engine.annotation.Metainfo;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;

@Metainfo(
	    name = "ValidateCheckBoxSpecifyAnswer",
	    core = false,
	    result = Metainfo.Type.NUMBER,
	    methodType = Metainfo.MethodType.ALL,
	    description = "Validates checkbox returns 1 if specified answer is non assessed and no other answers are selected" +
	                   "  returns 2 if specified answer is non assessed and one other answer is checked" +
	                   "  returns 3 if specified answer is checked and one other answer is checked or non-assessed" +
	                   "  returns 4 if all answers are non-assessed",
	   arguments =
	       { 
	           @Argument(type = Metainfo.Type.STRING, mask = "", description = "Checkbox Question to validate"),
	           @Argument(type = Metainfo.Type.STRING, mask = "", description = "Specified Answer to run edits against.")
	       },
	    usage = "Example: ValidateCheckBox(Question, specified answer) - This is a value of the question name "
	)
public class ValidateCheckBoxSpecifyAnswer extends GridMethod {
	
	
    @Override
    public Object internalExecute(Context ctx) throws ExpressionEngineException {
    	initializeindeterminateDataMpa(ctx);
        Object result = validateCheckbox(ctx);
        return result;
    }
    
    // Example with specified answer "B": ["B|NA"] yields 1, ["A","B|NA"] yields 2 and ["A","B"]
    // yields 3. A list the size of the question's answer list with every value ending in "|NA"
    // yields 4.
    @SuppressWarnings("unchecked")
	private Object validateCheckbox(Context ctx) throws ExpressionEngineException  {
    	List<Number> returnList = new ArrayList<Number>();

    	int size = getMaxDataSize(ctx);
        
        Map<String, String> inputMap = (Map<String, String>) ctx.lookup(Context.Type.INPUT);
    	if(inputMap == null){
    	  // A missing input map produces false instead of a code or a list.
    	  return false;
    	} 
    	
        // rc is reset for each row, so a row that matches nothing reports 0.
        int rc=0;
        // These initial values are replaced on every row before they are read.
        String lastAnswer = "Z";
        String lastAnswerNA = "Z|NA";
   
        // The current question is used only for its answer count in the all-not-assessed test, so
        // it must be present even though the reference answer comes from the arguments.
        Question currentQuestion = ctx.question;
        
    	for (int i = 0; i < size; i++) {
	        rc=0;
	        String question = (String) retrieveDataByMode( 0, i, ctx );
	        String specifiedAnswer = (String) retrieveDataByMode (1, i, ctx);
	        // The specified answer is used as given; unlike the last-answer variant, it is not
	        // stripped of "|NA" first.
	        lastAnswer=specifiedAnswer;
	        lastAnswerNA = lastAnswer + "|NA";
	        
	        if (inputMap.containsKey(question)){ 
		        Object values = inputMap.get(question);
	            
	    		ArrayList<String> valueList = (ArrayList<String>) values;
		    	if (valueList != null && valueList.size() > 0) {
		    		
		    		//Check for all answers being non-assessed
		    		if (valueList.size() == currentQuestion.getAnswer().size()) {
		    			boolean allNonAssessed = true;
		    			for (String answer : valueList) {
		    				if (!answer.endsWith("|NA")) {
		    					allNonAssessed = false;
		    					break;
		    				}
		    			}
		    			
		    			if (allNonAssessed) {
		    				rc = 4;
		    			}
		    		}		    		
		    				    		
		    		if (rc == 4) {
		    			//No need to continue all options checked
		    		}
		    		else {
			    		if (valueList.contains(lastAnswerNA)) {
				    		if (valueList.size() != 1) {
			                    for (String answer : valueList) {
			                    	if (answer.equals(lastAnswerNA) || answer.endsWith("|NA")){
			                    		continue;
			                    	}
			                    	else {
				                    	rc=2;
			                    		break;
			                    	}
			                    }
				    		}
				    		else {
				    			rc=1;
				    		}
		    			}
		    			
		    			// This test comes after the NA tests, so a plain specified answer
		    			// alongside another value turns a 2 into 3.
		    			if (valueList.contains(lastAnswer) && valueList.size()> 1) {
		    				rc=3;
		    			}
		    		}
		          }
	        } 
	        if (!Mode.GRID.equals(ctx.getCurrentStatementMode())) {
	                return rc;
	            }
	            returnList.add(rc);  		
        }
    	return returnList;
	}

	
	// Ignores pos and installs a single position entry of 0.
	@Override
	protected void setGridDataPositions(int[] pos) {
			gridDataPos = new int[1];
	}
	
    // Returns the text unchanged when it already contains "|NA" anywhere; otherwise it appends the
    // marker, so "B" becomes "B|NA".
    public static String addNAToAnswerValue(String text) {
    	if (text.contains("|NA")){
    		return text;
    	}
    	
    	String addNA = text + "|NA";
		return addNA;
	}
    // Keeps the trimmed text before the first "|NA", so "B |NA" becomes "B"; text without the
    // marker is returned unchanged.
    public static String removeNAFromAnswerValue(String text) {
    	if (text.contains("|NA")){
    		int index = text.indexOf("|NA");
    		
    		String removedNA = text.substring(0, index).trim();
    		return removedNA;
    	}
    	
    	return text;
	}

}
