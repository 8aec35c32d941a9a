/*
 * Computes a numeric checkbox validation code for each row. Argument 0 names a question whose
 * selected values are read from the context's input map. Those values are compared with the last
 * answer of the context's current question, in both its plain form and its "|NA" (not assessed)
 * form. internalExecute prepares the indeterminate data map first, because validateCheckbox reads
 * its arguments through retrieveDataByMode and sizes its loop with getMaxDataSize. Outside grid
 * mode the first row's code is returned; in grid mode a list with one code per row is returned.
 */
package org.brinorel.qms.expression.engine.method;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.expression.Mode;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.annotation.Argument;
import org.brinorel.qms.expression.engine.annotation.Metainfo;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;

@Metainfo(
    name = "ValidateCheckBox",
    core = false,
    result = Metainfo.Type.NUMBER,
    methodType = Metainfo.MethodType.ALL,
    description = "Validates checkbox returns 1 if last answer is non assessed and no other answers are selected" +
                   "  returns 2 if last answer is non assessed and one other answer is checked" +
                   "  returns 3 if last answer is checked and one other answer is checked or non-assessed" +
                   "  returns 4 if all answers are non-assessed",
   arguments =
       { 
           @Argument(type = Metainfo.Type.STRING, mask = "", description = "Checkbox Question to validate")
       },
    usage = "Example: ValidateCheckBox(Question) - This is a value of the question name "
)
public class ValidateCheckBox extends GridMethod {
    
    String answerQuestion=null;
    String C0500 = "99";
	String[] answeredQuestions=null;
    
    @Override
    public Object internalExecute(Context ctx) throws ExpressionEngineException {
    	initializeindeterminateDataMpa(ctx);
        Object result = validateCheckbox(ctx);
        return result;
    }
    
    // A row gets 4 when its list holds as many values as the question has answers and every value
    // ends in "|NA". Otherwise it gets 1 when the only value is the last answer's NA form, or 2
    // when that NA form sits beside a value not ending in "|NA". It gets 3 when the plain last
    // answer appears with any other value, and 0 in every other case. Example with last answer
    // "Z": ["Z|NA"] gives 1, ["A","Z|NA"] gives 2, ["A","Z"] gives 3, and ["A|NA","Z|NA"] on a
    // three-answer question gives 0.
    @SuppressWarnings("unchecked")
	private Object validateCheckbox(Context ctx) throws ExpressionEngineException  {
    	List<Number> returnList = new ArrayList<Number>();

    	int size = getMaxDataSize(ctx);
        
        Map<String, String> inputMap = (Map<String, String>) ctx.lookup(Context.Type.INPUT);
    	if(inputMap == null){
    	  // Without an input map the result is false rather than a code or a list.
    	  return false;
    	} 
    	
        int rc=0;
        // These defaults stay in effect only when the context has no current question.
        String lastAnswer = "Z";
        String lastAnswerNA = "Z|NA";
   
        Question currentQuestion = ctx.question;
        
        if(currentQuestion != null) {
	        // The reference answer is the last entry of the question's answer list, so that list
	        // must not be empty.
	        Answer answer = currentQuestion.getAnswer().get(currentQuestion.getAnswer().size()-1);
	        lastAnswer = answer.getName();
	        
	        if (answer.isNotAssessed()) {
	        	// Stripping the marker keeps lastAnswer plain, so lastAnswerNA below never carries
	        	// "|NA" twice.
	        	lastAnswer = removeNAFromAnswerValue(lastAnswer);
	        }
	        
	        lastAnswerNA = lastAnswer + "|NA";
        }
        
    	// rc is reset per row, so in grid mode a code from one row never carries into later rows.
    	for (int i = 0; i < size; i++) {
	        rc=0;
	        String question = (String) retrieveDataByMode( 0, i, ctx );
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
		    			
		    			// This test runs after the NA checks, so a checked last answer alongside
		    			// any other value replaces a code 2 with 3.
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

	
	// Ignores pos and installs a one-element position array whose only entry is 0.
	@Override
	protected void setGridDataPositions(int[] pos) {
			gridDataPos = new int[1];
	}
	
    // Any occurrence of the marker, not only a trailing one, leaves the text unchanged; otherwise
    // "A" becomes "A|NA".
    public static String addNAToAnswerValue(String text) {
    	if (text.contains("|NA")){
    		return text;
    	}
    	
    	String addNA = text + "|NA";
		return addNA;
	}
    // Cuts at the first marker and trims, so "A |NA" becomes "A"; text without the marker is
    // returned as is.
    public static String removeNAFromAnswerValue(String text) {
    	if (text.contains("|NA")){
    		int index = text.indexOf("|NA");
    		
    		String removedNA = text.substring(0, index).trim();
    		return removedNA;
    	}
    	
    	return text;
	}

}
