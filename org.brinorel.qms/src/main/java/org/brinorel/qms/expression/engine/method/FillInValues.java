/*
 * Fills questions with a value when the answered questions hold only allowed values, and otherwise
 * withdraws earlier fills. FillValues reads the five arguments for each row and stores the split
 * lists in fields. It sets allTrue when every answered question has input values that all appear
 * in the matching list. internalExecute then acts on the state left behind. If allTrue holds, it
 * writes the fill value for each target question into the update map and flags the listed
 * questions with "yes" in the fire-skips map. Otherwise it removes target answers that equal a
 * matching value.
 */
package org.brinorel.qms.expression.engine.method;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.brinorel.qms.expression.Mode;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.annotation.Argument;
import org.brinorel.qms.expression.engine.annotation.Metainfo;
import org.brinorel.qms.expression.engine.annotation.Metainfo.Type;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;

@SuppressWarnings("unchecked")
@Metainfo(name = "FillInValues", core = false, result = Type.NUMBER, methodType = Metainfo.MethodType.ALL,
        description = "Populates specified fields with values if certain criteria is met",
        arguments = {
                @Argument(mask = "", description = "comma seperated list of answered questions", type = Type.STRING),
                @Argument(mask = "", description = "comma seperated list of Questions to populate", type = Type.STRING),
                @Argument(mask = "", description = "comma seperated list of values that the answered questions must contain", type = Type.STRING),
                @Argument(mask = "", description = "value to put in questions that are being populated", type = Type.STRING),
                @Argument(mask = "", description = "comma seperated list of questions to run skips on after populating the values", type = Type.STRING)
        },
        usage = "Example: FillInValues(xxxx,xxxxx,xxxx) ,(xxxx,xxxx,xxxx),\"-\")"
)
public class FillInValues extends GridMethod {
	
	// These fields hold state between FillValues and internalExecute, and allTrue is reset
	// to true at the start of each row.
	String[] answeredQuestions = null;
	String[] questionsToPopulate = null;
	String[] matchingValues = null;
	String matchingValue = null;
	String fillCharacter = null;
	String[] questionsToFireValueChanged = null;
	// Outcome of the last row FillValues processed; it is false after an early return.
	boolean allTrue = true;
	// D0300 is never read in this class.
	String D0300 = "0";
	
	
	public Object internalExecute(Context ctx) throws ExpressionEngineException {
		
		initializeindeterminateDataMpa(ctx);
		// Both maps come from the context and are written in place, so the changes show in
		// whatever the context holds for these keys.
		Map<String ,String> outputInfoMap = ctx.lookup(Context.Type.UPDATE_WITH_METHOD_ANSWERS);
		Map<String, String> fireSkipMap = ctx.lookup(Context.Type.FIRE_SKIPS_QUESTIONS);
		
		Object result = FillValues(ctx);
		
		// In GRID mode this is the outcome of the final row only; earlier rows' results reach the
		// caller only through the returned list.
		if (allTrue)
		{ //make appropriate questions = fillCharacter
			
			// Every target key is trimmed before use, so "A, B" writes keys "A" and "B".
			for (String answerQuestion:questionsToPopulate)
			{
				outputInfoMap.put(answerQuestion.trim(), fillCharacter);
			}
			
			// This array is only assigned when a non-blank fifth argument is seen, so a value from
			// an earlier row can remain in use.
			if (questionsToFireValueChanged != null)
			{
				for (String question:questionsToFireValueChanged)
				{
					fireSkipMap.put(question.trim(), "yes");
				}
			}
			return result;
		}
		else
		{  //remove populated answers that match one of the matching values.
			// FillValues can return before splitting the arguments, on a missing input map or a
			// null fill value, leaving this array null.
			if (questionsToPopulate != null)
			{
				for (String answerQuestion:questionsToPopulate)
				{
					answerQuestion=answerQuestion.trim();
					
					if (outputInfoMap.containsKey(answerQuestion))
					{
						boolean found = false;
							
						String answer = outputInfoMap.get(answerQuestion);
						
						for (String matchValue:matchingValues)
						{
							// The stored answer is compared as is, while each matching value is
							// trimmed first.
							if (answer.equals(matchValue.trim()))
							{
								found = true;
							}	
						}	
					
						if (found)
						{
							// Only answers equal to a matching value are removed; answers set to
							// anything else stay in the map.
							outputInfoMap.remove(answerQuestion);	
						}
						
					} //containsKey
					
				} //for
			}
			
		}

		return result;
	 	
	} //internalExecute
		
// Returns a single Boolean outside GRID mode, or one Boolean per row in GRID mode, and leaves the
// parsed arguments and allTrue in fields for internalExecute.
private Object FillValues(Context ctx) throws ExpressionEngineException {
		
		List<Boolean> returnList = new ArrayList<Boolean>();
		
		final int QUESTIONS_ANSWERED_INDEX = 0;
		final int QUESTIONS_TO_POPULATE_INDEX = 1;
		final int VALID_MATCH_INDEX = 2;
		final int FILL_VALUE_INDEX = 3;
		final int QUESTIONS_GET_FIRED_INDEX = 4;
		
		int size = getMaxDataSize(ctx);

		String answeredQuestionsString;
		String QuestionsToPopulateString;
		String questionsToFireValueChangedString;
		
		Map<String,List<String>> inputMap = ctx.lookup(Context.Type.INPUT);
		
		// A missing input map sets allTrue to false and returns false.
		if(inputMap == null) { allTrue = false; return false; }

		for (int i = 0; i < size; i++) {
			allTrue = true;
			
			answeredQuestionsString = (String) retrieveDataByMode(QUESTIONS_ANSWERED_INDEX,i,ctx);
			QuestionsToPopulateString = (String) retrieveDataByMode(QUESTIONS_TO_POPULATE_INDEX,i,ctx);
			matchingValue = (String) retrieveDataByMode(VALID_MATCH_INDEX,i,ctx);
			fillCharacter = (String) retrieveDataByMode(FILL_VALUE_INDEX,i,ctx);
			questionsToFireValueChangedString = (String) retrieveDataByMode(QUESTIONS_GET_FIRED_INDEX,i,ctx);

			// A null fill value ends processing with false, before any argument lists are split
			// for this row.
			if (fillCharacter==null)
			{
				allTrue = false;
				return false;
			}	
			
			answeredQuestions = answeredQuestionsString.split(",");
			questionsToPopulate = QuestionsToPopulateString.split(",");  //questionsToPopulate
			matchingValues = matchingValue.split(","); //matchingValue
			
			if (questionsToFireValueChangedString != null && !questionsToFireValueChangedString.trim().equals("")) 
				questionsToFireValueChanged = questionsToFireValueChangedString.split(","); //split off last arguement 

			// Each answered question must be present in the input, have at least one value, and
			// have every value equal to a trimmed matching value. With matching values "1, 2",
			// inputs ["1","2"] pass and ["1","3"] fail.
			for (String question:answeredQuestions)
			{
				question = question.trim();
				
				if (!inputMap.containsKey(question))
				{
					allTrue = false;
					break;
				}
				
				List<String> values = inputMap.get(question);
				List<String> valueList = values;
				
				if (valueList == null || valueList.size() == 0) 
				{
					allTrue = false;
					break;
				}
				//every value associated with this question must be equal to one of matchingValues
				for ( String value:valueList)
				{
					boolean found = false;
					for (String matchValue:matchingValues)
					{
						if (value.equals(matchValue.trim()))
						{
							found = true;
						}
					}
					
					if (!found)
					{
						allTrue = false;
						// This break leaves only the value loop, so later questions are still
						// checked, but allTrue cannot return to true within this row.
						break;
					}
				}
				
			}	
				
			if(Mode.GRID.equals(ctx.getCurrentStatementMode()))
			{
				returnList.add(allTrue);
			}
			else
			{	
				// Outside GRID mode only row 0 is evaluated.
				return allTrue;
			}
		}		
		return returnList;	
}
		


	// Replaces gridDataPos with a new one-element array; pos is not read.
	protected void setGridDataPositions(int[] pos)
	{
		gridDataPos = new int[1];
	}
	
	
}
