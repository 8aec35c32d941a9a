/*
 * Evaluates a count rule over a group of questions for each row. Argument 0 lists question names,
 * argument 1 the accepted answer values, argument 2 a comparison operator and argument 3 the
 * target count. Values come from the context's input map, and a name not found there is split into
 * a question name and a trailing checkbox item. Matches are counted by checkAnswerValue or
 * checkCheckboxAnswerValue, and the total is compared with the target. internalExecute loads
 * possibleAnswers before ValidateQuestions runs, because checkAnswerValue reads that shared field.
 */
package org.brinorel.qms.expression.engine.method;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.math.NumberUtils;
import org.brinorel.qms.expression.Mode;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.annotation.Argument;
import org.brinorel.qms.expression.engine.annotation.Metainfo;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;

@Metainfo(
    name = "ValidateQuestionAnswers",
    core = false,
    result = Metainfo.Type.NUMBER,
    methodType = Metainfo.MethodType.ALL,
    description = "Validates a group of question answers and returns true or false based on a count",
   arguments =
       { 
           @Argument(type = Metainfo.Type.STRING, mask = "", description = "Questions (F0500A,F0600A,F0700A)"),
           @Argument(type = Metainfo.Type.STRING, mask = "", description = "Question Answer values(0,1,-)"),
           @Argument(type = Metainfo.Type.STRING, mask = "", description = "Question Answers Count Operator (GE) valid values are >,>=,<,<=,E,GE,GT,LT,LE,EQ,ALL"),
           @Argument(type = Metainfo.Type.STRING, mask = "", description = "Question Group 1 Answers Needed Count")
       },
    usage = "Example: ValidateQuestionAnswers(xxxx,xxxxx,xxxx) ,(x,x,x),GE,3"
)
public class ValidateQuestionAnswers extends GridMethod {
    
    // These fields hold the split lists of the row being evaluated and are reassigned on every
    // row.
    String[] group1Questions=null;
    String[] group1Answers=null;
    
    // allTrue is reset to true for each grid row before its count check.
    boolean countOkay=true;
    boolean allTrue=true;
    
    String D0300 = "0";
    
    Map<String, String> possibleAnswers=null; 
    
    @Override
    @SuppressWarnings("unchecked")
    public Object internalExecute(Context ctx) throws ExpressionEngineException {
    	initializeindeterminateDataMpa(ctx);
    	
    	ctx.lookup(Context.Type.UPDATE_WITH_METHOD_ANSWERS);

    	// Maps a question name to its number of possible answers as text, which checkAnswerValue
    	// parses.
    	possibleAnswers = (Map<String, String>) ctx.lookup(Context.Type.POSSIBLE_ANSWERS);
    	
        Object result = ValidateQuestions(ctx);
        return result;
    }
    
    @SuppressWarnings("unchecked")
	private Object ValidateQuestions(Context ctx) throws ExpressionEngineException {
    	List<Boolean> returnList = new ArrayList<Boolean>();

    	int size = getMaxDataSize(ctx);
        
        Map<String, String> inputMap = (Map<String, String>) ctx.lookup(Context.Type.INPUT);
    	if(inputMap == null){
    	  // A missing input map yields false without evaluating any row.
    	  return false;
    	}
    	
    	for(int i=0; i < size; i++) { 

    		String group1QuestionsString = (String)retrieveDataByMode( 0, i, ctx);
			String group1AnswersString = (String)retrieveDataByMode( 1, i, ctx);
			String operator = (String)retrieveDataByMode( 2, i, ctx);
			operator = operator.toUpperCase();
			String group1CountString = (String)retrieveDataByMode( 3, i, ctx);
			int count = 0;
			// Count text that NumberUtils does not accept as a number leaves the target at 0.
			if (NumberUtils.isNumber(group1CountString)) {
				count = new Integer(group1CountString);
			}

			group1Questions = group1QuestionsString.split(",");
    		group1Answers = group1AnswersString.split(",");
    		
    		int checkCount=0;

    		countOkay = true;
    		allTrue = true;
    		
    		for (int j=0; j< group1Questions.length;j++) {
	    		String question = group1Questions[j].trim();
	    		

    			if (inputMap.containsKey(question)) {
		            Object values = inputMap.get(question);
		            ArrayList<String> valueList = (ArrayList<String>) values;
		            
		            // A name present in the map with an empty or null list adds nothing and does
		            // not fall back to the checkbox lookup.
		            if (valueList != null && valueList.size() > 0) {
		        		int validAnswerCount = checkAnswerValue(question,valueList,group1Answers);
		            	checkCount = checkCount + validAnswerCount;		        		
		            }
    			} else {
    				//The last character names a checkbox item of the question
    		    	String answer = question.substring(question.length()-1, question.length());
    		    	// Example: "F0500A" absent from the map is looked up as question "F0500" with
    		    	// checkbox item "A".
    		    	question = question.substring(0, question.length()-1);

    		    	if (inputMap.containsKey(question)) {
    		            Object values = inputMap.get(question);
    		            ArrayList<String> valueList = (ArrayList<String>) values;
    		            
                		int validAnswerCount = checkCheckboxAnswerValue(question, answer, valueList,group1Answers);
                    	checkCount = checkCount + validAnswerCount;		        		

    		    	}
    			}
    		}
    		
    		//Operators >,GT
    		if (operator.equals(">") || operator.equals("GT")){
    			// Each operator branch clears allTrue when its comparison fails, and an operator
    			// matching no branch leaves the row true; for GT the row passes only when
    			// checkCount exceeds count. Example: names F0500A,F0600A,F0700A, each contributing
    			// one match, give checkCount 3, which meets GE 3 but not GT 3.
    			if (count >= checkCount) {
    				allTrue=false;
    			}
    		}
    		//Operators >=,GE
    		if (operator.equals(">=") || operator.equals("GE")){
    			if (checkCount < count) {
    				allTrue=false;
    			}
    		}
    		//Operators <,LT
    		if (operator.equals("<") || operator.equals("LT")){
    			if (checkCount >= count) {
    				allTrue=false;
    			}
    		}
    		//Operators <=,LE
    		if (operator.equals("<=") || operator.equals("LE")){
    			if (checkCount > count) {
    				allTrue=false;
    			}
    		}
    		//Operators E,EQ - Exactly or Equal
    		if (operator.equals("E") || operator.equals("EQ")){
    			if (checkCount != count) {
    				allTrue=false;
    			}
    		}
    		//Operators ALL - all of the items must be answered with values counting towards the check count
    		if (operator.equalsIgnoreCase("ALL")){
    			// The match total must reach the number of listed names, not the target count.
    			if (checkCount < group1Questions.length) {
    				allTrue=false;
    			}
    		}

    		
    		if (!Mode.GRID.equals(ctx.getCurrentStatementMode())) {
        		return allTrue;
            }
            returnList.add(allTrue);    		

    	}
		return returnList;
	}
    
    // After mapping any value ending in "|NA" to "-", counts each selected value once for every
    // equal entry in validAnswers, so a duplicated accepted value counts twice.
    private int checkAnswerValue(String question, ArrayList<String> questionAnswers,String[] validAnswers) {
        if (questionAnswers.size() == 0) {
            return 0;
        }

        int validAnswersCount = 0;
        
        for (String answer : questionAnswers) {
        	if (answer.endsWith("|NA")) {
        		answer = "-";
        	}
        	
            for (int i = 0; i < validAnswers.length; i++) {
                if (answer.equals(validAnswers[i])) {
                	validAnswersCount++;
                }
            }
        }
        
        //Unselected possible answers count as "0" answers
        if (possibleAnswers.containsKey(question)) {
        	// Example: four possible answers, one selected value "1", accepted values 0 and 1. The
        	// selection gives 1 and the three unselected answers add 3, for 4; each "0" listed in
        	// validAnswers adds the unselected count again.
        	int totalAnswers = new Integer(possibleAnswers.get(question));
        	if (totalAnswers > 0) {
                for (int i = 0; i < validAnswers.length; i++) {
                    if (validAnswers[i].equals("0")) {
                        validAnswersCount = validAnswersCount + (totalAnswers - questionAnswers.size());
                    }
                }        		        		
        		return validAnswersCount;
        	}
        }
                
        return validAnswersCount;
    }

    // Considers only values whose first character equals checkboxItem. Such a value counts when
    // its whole text, or "-" for a "|NA" value, equals an accepted value.
    private int checkCheckboxAnswerValue(String question, String checkboxItem, ArrayList<String> questionAnswers,String[] validAnswers) {
        // The caller passes the list straight from the input map, so it may be null.
        if (questionAnswers == null || questionAnswers.size() == 0) {
            return 0;
        }

        int validAnswersCount = 0;
        
        for (String answer : questionAnswers) {
        	if (answer.substring(0,1).equals(checkboxItem)) {

	        	if (answer.endsWith("|NA")) {
	        		answer = "-";
	        	}
	        	
	            for (int i = 0; i < validAnswers.length; i++) {
	                if (answer.equals(validAnswers[i])) {
	                	validAnswersCount++;
	                }
	            }
        	}
        }
        
        //Account for non-checked checkbox items
        for (int i = 0; i < validAnswers.length; i++) {
            // Example: item "A", values ["B","C"], accepted 0 and 1: no value starts with "A", so
            // the "0" adds 1 and the result is 1.
            if (validAnswers[i].equals("0")) {
            	boolean found = false;
            	
                for (String answer : questionAnswers) {
                	if (answer.substring(0,1).equals(checkboxItem)) {
                		found=true;
                		break;
                	}
                }
                
                if (!found) {
                    validAnswersCount++;
                }
            }
        }
        
        return validAnswersCount;
    }
    
	// Ignores pos and installs a one-element position array holding 0.
	@Override
	protected void setGridDataPositions(int[] pos) {
			gridDataPos = new int[1];
	}

}
