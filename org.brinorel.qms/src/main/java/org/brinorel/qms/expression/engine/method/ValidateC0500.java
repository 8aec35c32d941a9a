package org.brinorel.qms.expression.engine.method;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.brinorel.qms.expression.Mode;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.annotation.Argument;
import org.brinorel.qms.expression.engine.annotation.Metainfo;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.expression.engine.utils.NumberUtils;

/**
 * Validates the C0500 value against the answers of the listed questions.
 */

@Metainfo(name = "ValidateC0500", core = false, result = Metainfo.Type.NUMBER, methodType = Metainfo.MethodType.ALL, 
          description = "Validates value for C0500", 
          arguments = {
                  @Argument(type = Metainfo.Type.STRING, mask = "", 
                          description = "Questions used to help calculate C0500(questions are a comma seperated list)"),
                  @Argument(type = Metainfo.Type.STRING, mask = "", description = "Question to validate(C0500")
                  }, 
               usage = "Example: ValidateC0500((q,q,q),C0500)")
public class ValidateC0500 extends GridMethod {

    // These fields keep their values between calls. C0500 starts as "99" and is written back only
    // when answerQuestion is set.
    String answerQuestion = null;
    String C0500 = "99";
    String[] answeredQuestions = null;
    
    /* (non-Javadoc)
     * @see org.brinorel.qms.expression.engine.method.GridMethod#internalExecute(org.brinorel.qms.expression.engine.adapter.Context)
     */
    @Override
    public Object internalExecute(final Context ctx) throws ExpressionEngineException {

        // The indeterminate data map is set up first, because the data retrieval below may depend
        // on it.
        initializeindeterminateDataMpa(ctx);
        
        Object result = getC0500(ctx);    
        
        // update the method answers and questionsToFire
        if (answerQuestion != null) {
            // Both maps must already be in the context whenever answerQuestion is non-null, or the
            // put calls throw.
            Map<String, String> outputInfoMap = ctx.lookup(Context.Type.UPDATE_WITH_METHOD_ANSWERS);
            Map<String, String> fireSkipMap = ctx.lookup(Context.Type.FIRE_SKIPS_QUESTIONS);

            outputInfoMap.put(answerQuestion, C0500.toString());
            fireSkipMap.put("C0500","yes");
        }  
        
        return result;        
    }
    
    /**
     * Checks the question to validate against the total of the answered questions.
     * 
     * @param ctx
     *        The context
     * @return the validation result, or a list of them in grid mode
     * @throws ExpressionEngineException
     */
    private Object getC0500(final Context ctx)
            throws ExpressionEngineException {
        
        List<Boolean> returnList = new ArrayList<Boolean>();
        
        int size = getMaxDataSize(ctx);
        
        Map<String, String> inputMap = ctx.lookup(Context.Type.INPUT);
        // A missing input map returns a plain false, even in grid mode.
        if (inputMap == null) return false;
               
        for (int i = 0; i < size; i++) {
           
            String answeredQuestionsString = (String) retrieveDataByMode(0, i, ctx);
            String questionToValidate = (String) retrieveDataByMode(1, i, ctx);
            
            // The first argument is a comma-separated list of question codes; each code is trimmed
            // before lookup.
            answeredQuestions = answeredQuestionsString.split(",");

            //validate answer parms
            boolean validateAnswer = true;
            
            //get value for questionToValidate
            int questionValue = 0;
            // A non-integer value to validate, such as "-", is counted as 0.
            if (NumberUtils.isNumericInteger(questionToValidate)) {
                questionValue = NumberUtils.getIntegerValue(questionToValidate);
            }           

            //for each answered question, add the input answer to the total value
            int totalValue = 0;
            int zeroCount = 0;
            int nonAssessed = 0;
            int nonZeroCount = 0;
            
            if (validateAnswer) {
                for (int j = 0; j < answeredQuestions.length; j++) {
                    String question = answeredQuestions[j].trim();
                    
                    // A listed question that is missing or has no answers turns off the total
                    // check, but the counts from the other questions still apply.
                    if (inputMap.containsKey(question)) {                       
                        Object values = (Object)inputMap.get(question);
                        ArrayList<String> valueList = (ArrayList)values;
                        if (valueList != null && valueList.size() > 0) {
                            for(String answer: valueList) {
                                
                                int answerValue = 0;
                                // Only integer answers add to the total, but every answer is
                                // counted as "-", "0", or other.
                                if (NumberUtils.isNumericInteger(answer)) {
                                    answerValue = NumberUtils.getIntegerValue(answer);
                                    totalValue = totalValue + answerValue;
                                }
                                
                                //keep track of all zero values and indeterminate values
                                if (answer.equals("-")) nonAssessed++;
                                else if (answer.equals("0")) zeroCount++;
                                else nonZeroCount++;
                            }
                        } else {
                            validateAnswer = false;
                        }                        
                    } else {
                        validateAnswer = false;
                    }
                }
            } 
            
            //check the value from the question to match to totalvalue.
            boolean result = true;
            
            // A value of "-" fails only when "-" answers are mixed with other answers.
            if (questionToValidate.equals("-")) {
                //if there are nonAssessed answers, but other values, then return false
                if (nonAssessed > 0 && (zeroCount != 0 || nonZeroCount != 0))
                    result = false;
            } else {
                //need to set the totalvalue to 99 if there are any non assigned answers and any other values
                if (nonAssessed > 0 && (nonZeroCount > 0 || zeroCount > 0))
                    totalValue = 99;

                // a mismatch only counts when fewer than four answers are 0
                if (validateAnswer && (zeroCount < 4) && totalValue != questionValue)
                    result = false;
            }

            // Outside grid mode, the first row's result is returned on its own.
            if (!Mode.GRID.equals(ctx.getCurrentStatementMode())) {
                return result;
            }
            returnList.add(result);
        }

        return returnList;
    }

    /**
     * @param height
     *        The height
     * @param weight
     *        The weight
     * @return the BMI rounded to two decimals
     */
    private Number calculateBMI(final int height, final int weight) {

        // 703 times weight over height squared gives BMI from inches and pounds. For example, 703
        // × 150 / (65 × 65) is about 24.96.
        double bmi = 703.0 * weight / (height * height);
        DecimalFormat df2 = new DecimalFormat("#,###,###,##0.00");
        // The value is rounded to two decimals by formatting it. Values of 1000 or more include
        // grouping commas, which new Double cannot parse.
        double dd2dec = new Double(df2.format(bmi));
        return dd2dec;

    }

   /* (non-Javadoc)
    * @see org.brinorel.qms.expression.engine.method.GridMethod#setGridDataPositions(int[])
    */
   @Override
   protected void setGridDataPositions(int[] pos) {
       // Any positions passed in are ignored, leaving a single slot with the default value 0.
       gridDataPos = new int[1];
   }
   
}
