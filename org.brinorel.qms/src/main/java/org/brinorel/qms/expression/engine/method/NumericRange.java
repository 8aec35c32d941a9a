/*
 * Checks whether an answer lies inside a numeric range written as "from-thru", and also accepts a
 * separate placeholder token as a valid answer. For each data row it reads the value, the range
 * and the placeholder through retrieveDataByMode. It derives the bounds, and whether decimals are
 * allowed, from the range text, then tests the value. Outside grid mode the first row's Boolean is
 * returned at once; in grid mode one Boolean per row is collected and the list is returned.
 */
package org.brinorel.qms.expression.engine.method;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.brinorel.qms.expression.Mode;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.annotation.Argument;
import org.brinorel.qms.expression.engine.annotation.Metainfo;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.util.LogUtils;

/**
 * Edits a numeric range for a value.
 */

@Metainfo(name = "NumericRange", core = false, result = Metainfo.Type.NUMBER, methodType = Metainfo.MethodType.ALL, 
          description = "Edits a numeric range for a value.  If the range includes decimal points, then " +
          		"the value is allowed to have decimal points", 
          		arguments = {
                  @Argument(type = Metainfo.Type.STRING, mask = "", 
                          description = "Question Code.  Decimal places are only allowed if the Numeric Range has decimal values"),
                  @Argument(type = Metainfo.Type.STRING, mask = "", description = "Enter Numeric Range (00-99)."),
                  @Argument(type = Metainfo.Type.STRING, mask = "", description = "Enter allowable non-numeric value")
              }, 
              usage = "Example: NumericRange(HEIGHT, \"00-99\",\"-\"\")")
public class NumericRange extends GridMethod {

    /* (non-Javadoc)
     * @see org.brinorel.qms.expression.engine.method.GridMethod#internalExecute(org.brinorel.qms.expression.engine.adapter.Context)
     */
    @Override
    public Object internalExecute(final Context ctx) throws ExpressionEngineException {

        initializeindeterminateDataMpa(ctx);
        
        return checkNumericRange(ctx);
    }

    /**
     * Executes the method business logic.
     * 
     * @param ctx
     *        The context
     * @return the validity of the value, or a list of them in grid mode
     * @throws ExpressionEngineException
     */
    private Object checkNumericRange(final Context ctx)
            throws ExpressionEngineException {
            
        List<Boolean> returnList = new ArrayList<Boolean>();
        int QUESTION_INDEX = 0;
        int RANGE_INDEX = 1;
        int NON_NUMERIC_INDEX = 2;
        
        // With a size of 0 the loop never runs, so an empty list is returned even outside grid
        // mode.
        int size = getMaxDataSize(ctx);
        for (int i = 0; i < size; i++) {
            String sValue = (String) retrieveDataByMode(QUESTION_INDEX, i, ctx);
            String sRange = (String) retrieveDataByMode(RANGE_INDEX, i, ctx);
            String sNonNumeric = (String) retrieveDataByMode(NON_NUMERIC_INDEX, i, ctx);

            // Splitting on every dash turns "00-99" into ["00", "99"]; text without a dash yields
            // one element and goes to the log branch, which leaves the row invalid.
            String[] range = sRange.split("-");
            double from = 0; 
            double thru = 0; 
            boolean decimalAllowed = false;
            boolean validValue = false;
            if (range.length > 1) {

                // A bound that does not parse is only logged and stays 0, so the value is still
                // checked against 0 on that side.
                if (isNumeric(range[0].trim())) {
                    // A dot in either bound switches the whole row to decimal mode, so "0-9.5"
                    // requires the value to contain a dot.
                    if (range[0].contains(".")) {
                        decimalAllowed = true;
                    }
                    from = new Double(range[0].trim());                      
                } else {
                    LogUtils.log(MessageFormat.format("Non numeric from range found in NumericRange.java: {0}.", 
                                                      range[0]), getClass().getName());
                }
                if (isNumeric(range[1].trim())) {
                    thru = new Double(range[1].trim());
                    if (range[1].contains(".")) {
                        decimalAllowed = true;
                    }
                } else {
                    LogUtils.log(MessageFormat.format("Non numeric through range found in NumericRange.java: {0}.", 
                                                      range[1]), getClass().getName());
                }
                
                // check if value entered is non number character, ie "-" 
                if (sValue.trim().equals(sNonNumeric.trim()) && sNonNumeric.trim().length() > 0) {
                    // The placeholder only counts when it is not blank, and both sides are
                    // compared after trimming.
                    validValue = true;
                } else {

                    // check for decimal allowed
                    if (decimalAllowed && sValue.contains(".") || (!decimalAllowed && !sValue.contains("."))) {

                        // determine if numeric value
                        if (isNumeric(sValue)) {

                            // Reached only when the value has a dot exactly when the range does:
                            // with "00-99", "50" passes and "50.0" is rejected. Both bounds are
                            // inclusive.
                            double value = new Double(sValue);

                            // check if within the range bounds
                            if (value >= from && value <= thru) {
                                validValue = true;
                            }
                        }
                    }
                    
                    // Double parsing accepts a leading plus sign, so "+5" would otherwise pass the
                    // range test; it is forced invalid here.
                    if (sValue.startsWith("+")) {
                        validValue = false;
                    }
                }
            } else {
                LogUtils.log(MessageFormat.format("range not found in NumericRange.java: {0}.", 
                        sRange), getClass().getName());                
            }

            if (!Mode.GRID.equals(ctx.getCurrentStatementMode())) {
                return validValue;
            }
            returnList.add(validValue);
        }

        return returnList;
    }
    
   /**
    * Determines if the passed in value is a numeric value.
    *
    * @param str The value to test
    * @return true if it is numeric.
    */
   public boolean isNumeric(String str) {
       // Anything Double.parseDouble accepts counts as numeric, including surrounding whitespace,
       // exponents such as "1e2" and "NaN"; a NaN value then fails both bound comparisons.
       try {
           double d = Double.parseDouble(str);
       } catch (NumberFormatException nfe) {
           return false;
       }
       return true;
   }    

   /* (non-Javadoc)
    * @see org.brinorel.qms.expression.engine.method.GridMethod#setGridDataPositions(int[])
    */
   @Override
   protected void setGridDataPositions(int[] pos) {
       // The pos parameter is ignored, and gridDataPos becomes a one-element array holding 0, so
       // only the question argument at position 0 is listed.
       gridDataPos = new int[1];
   }
   
}
