/*
 * Checks, for each row, whether the answer to a summary question agrees with the answers to a list
 * of related questions read from the context's input map. ValidateI7900 reads three arguments per
 * row: the summary answer, a comma-separated list of question codes and the answer value that
 * triggers the check. It calls validate only when the summary answer equals that value. validate
 * counts how the listed questions were answered and applies one rule for each summary answer.
 * Outside GRID mode the first row's Boolean is returned; in GRID mode one Boolean per row is
 * collected into a list.
 */
package org.brinorel.qms.expression.engine.method;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.brinorel.qms.expression.Mode;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.annotation.Argument;
import org.brinorel.qms.expression.engine.annotation.Metainfo;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;

/**
 * 
 * 
 */
@Metainfo(name="I7900Validation", 
		core=false, 
		result=Metainfo.Type.NUMBER, 
		methodType = Metainfo.MethodType.ALL,
		description="Validates I7900", 		
		arguments={
					@Argument (type=Metainfo.Type.STRING,
								mask="",
							    description="I7900"),
					@Argument (type=Metainfo.Type.STRING,
							   mask="",
							   description="Questions (I0100,I0200,I0300,I0500,I0600,I0700,I0800,I0900,I1100,I1200...)"),
					@Argument (type=Metainfo.Type.STRING,
						       mask="",
							   description="I7900 Answer value to test (value)")
			  },
		usage="Example: I7900Validation(I7900,(xxxx,xxxxx,xxxx)")

public class I7900Validation extends GridMethod {
	
	
	// Overwritten with the split question list on every row, so it only holds the list from the
	// row last processed.
	String[] group1Questions = null;
	 
	
	@Override
	public Object internalExecute(Context ctx) throws ExpressionEngineException {
		initializeindeterminateDataMpa(ctx);    
	    Object result = ValidateI7900(ctx);
	    
	    return result;
	}
	
    
	/*
	    * I7900 is valid when:
		* 0 - at least one of the listed questions is answered 1
		* 1 - all of the listed questions are answered 0
		* - - at least one listed question is not assessed and the rest are answered 0
	 */
	
	private Object ValidateI7900(Context ctx) throws ExpressionEngineException {		 
	    List<Boolean> returnList = new ArrayList<Boolean>();	    
	    int size=getMaxDataSize(ctx);
	    Map<String, String>  inputMap = (Map<String, String> )ctx.lookup(Context.Type.INPUT);
	    // Without an input map no answers can be looked up, so a single false is returned even in
	    // GRID mode.
	    if (inputMap == null) { return false; }
	    
        for (int i=0;i<size;i++)
        {					
        
        	 String sI7900  = (String)retrieveDataByMode(0,i,ctx); 
        	 
             String group1QuestionsString  = (String)retrieveDataByMode(1,i,ctx);
             
             String answerValue = (String)retrieveDataByMode(2,i,ctx);
             // Split on bare commas with no trimming, so "I0100, I0200" yields " I0200", which
             // will not match an input key.
             group1Questions = group1QuestionsString.split(",");
             
             // Condition: If I7900 is empty, skip validation
             boolean valid = true;
             // An empty summary answer is treated as valid.
             if (sI7900 == null || sI7900.equals("")) {
            	 valid = true;
            // Condition: If I7900 is not the answer value to test
             } else if (!sI7900.equals(answerValue)) {
            	 // When I7900 differs from the tested value, the row is treated as valid.
            	 valid = true;
             } else {
                 // Reached only when the summary answer equals the tested value, so validate
                 // receives that same value as i7900.
                 valid = validate(sI7900, group1Questions, inputMap, answerValue);
            	 
             }
					 
			 if (!Mode.GRID.equals(ctx.getCurrentStatementMode()))
		     {
			    return valid;
		     }
			 
			 returnList.add(valid);
			
				
	    }       
        return returnList;
 }
	
	
	
	@Override
	protected void setGridDataPositions(int[] pos) {
		gridDataPos = new int[1];
	}
	
	private boolean validate(String i7900, String[] questions, Map<String, String> inputMap, String answerValue) {
		
		int oneCount = 0;
		int zeroCount = 0;
		int nonAssessedCount = 0;
		
		// A question absent from the map, or present with no answers, adds to no counter but still
		// counts toward questions.length.
		for (String question : questions) {
			 if (inputMap.containsKey(question )) {
				 Object values = inputMap.get(question );
				 ArrayList<String> valueList = (ArrayList<String>)values;
				 if (valueList != null && valueList.size() > 0) {
					 String answer = getAnswerValue(valueList);
					 if (answer.equals("-")) {
						 nonAssessedCount++; 
					 }
					 if (answer.equals("1")) {
						 oneCount++; 
					 }
					 if (answer.equals("0")) {
						 zeroCount++; 
					 }
				 }
			 }
		}
		
		
		if (i7900.equals("0") && oneCount > 0)  return true;
		// Questions "I0100,I0200" answered "0" and "0" give zeroCount 2, equal to the length 2, so
		// "1" is valid; one unanswered question would make it fail.
		if (i7900.equals("1") && zeroCount == questions.length)  return true;
		// Needs at least one not-assessed answer and every other listed question answered 0, so
		// answers "-" and "0" pass while "-" and "1" fail.
		if (i7900.equals("-") && nonAssessedCount > 0 && (nonAssessedCount + zeroCount ==  questions.length))  return true;
		
		return false;

	}
	
	// Only the first answer in the list is examined; an answer ending in "|NA" is mapped to "-",
	// so "0|NA" counts as not assessed.
	private String getAnswerValue(ArrayList<String> questionAnswers) {		
		if (questionAnswers.size() == 0) return "";		
		for (Iterator iterator = questionAnswers.iterator(); iterator.hasNext();) {
			String answer = (String) iterator.next();
			if (answer.endsWith("|NA")) {
			  answer ="-";
			} 
			return answer; // single answer used like this
		}			
		return "";
	}
	
}// end class
