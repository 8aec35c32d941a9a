/*
 * Gives false when the first answers to A0200 and A0410 are both "2", and true otherwise, reading
 * them from the context's input map. The check is repeated once per row up to getMaxDataSize. In
 * GRID mode the results come back as a Boolean list; otherwise the first row's result is returned
 * at once.
 */
package org.brinorel.qms.expression.engine.method;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.brinorel.qms.expression.Mode;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.annotation.Metainfo;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;

@Metainfo(name = "ValidateWizardA0200_A0410SB", core = false, result = Metainfo.Type.NUMBER,
        methodType = Metainfo.MethodType.ALL,
        description = "Validates the Wizard page A0200, A0310E",
        arguments = {
        },
        usage = "Example: "
        + "ValidateWizardA0200_A0410SB")

public class ValidateWizardA0200_A0410SB extends GridMethod {

    // Set on each call before the row loop, since getValueFromMap reads it.
    Map<String,ArrayList<String>> inputMap = null;

    @Override
    public Object internalExecute(Context ctx) throws ExpressionEngineException {
        this.initializeindeterminateDataMpa(ctx);

        return getBMI(ctx);
    }

    private Object getBMI(Context ctx) throws ExpressionEngineException {
        List<Boolean> returnList = new ArrayList<Boolean>();
        inputMap = ctx.lookup(Context.Type.INPUT);
        int size = this.getMaxDataSize(ctx);
        // The lookups inside the loop do not use i, so every row gets the same value.
        for (int i = 0; i < size; i++) {
        String sA0200 = getValueFromMap("A0200");
        String sA0410 = getValueFromMap("A0410");

        boolean valid = true;

        // Example: A0200 "2" with A0410 "2" gives false, while A0200 "2" with A0410 "1", or with
        // A0410 missing and read as "", gives true.
        if (sA0200.equals("2") && sA0410.equals("2")) {
           valid = false;
        }
        if (!Mode.GRID.equals(ctx.getCurrentStatementMode())) {
            return (valid);
        }
        returnList.add(valid);
        }
        return returnList;
    }

    @Override
    protected void setGridDataPositions(int[] pos) {
           // pos is not used; a one-element array is allocated.
           gridDataPos = new int[1];
    }

    // Returns the first answer for the question, or "" when it is absent, null or has no entries.
    private String getValueFromMap(String questionName) {
          if (inputMap.containsKey(questionName)) {
             ArrayList<String> values = inputMap.get(questionName);
             ArrayList<String> valueList = values;
             if (valueList != null) {
                for (String answer : valueList) {
                    String value = answer;
                    return value;
                }
             }
          }
          return "";
     }
}
