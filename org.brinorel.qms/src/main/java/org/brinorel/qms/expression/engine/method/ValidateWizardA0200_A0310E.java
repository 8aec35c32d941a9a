/*
 * Decides whether the wizard page's answers to A0200, A0310E, A0310A, A0310B and A0310F form an
 * accepted combination, reading the first answer of each from the context's input map. When A0310E
 * is "1", provider type "1" is accepted if A0310A, A0310B or A0310F holds one of its accepted
 * codes, tried in that order. Provider type "2" tries only A0310B and then A0310F. Any other
 * provider type yields false, and an A0310E other than "1" yields true.
 */
package org.brinorel.qms.expression.engine.method;

import java.util.List;
import java.util.Map;

import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.annotation.Metainfo;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;

@Metainfo(name = "ValidateWizardA0200_A0310E", core = false, result = Metainfo.Type.BOOLEAN,
        methodType = Metainfo.MethodType.ALL,
        description = "Validates the Wizard page with criteria items A0200, A0310E, A0310A, A0310B, and "
        + "A0310F. It is expected to use IsExpectedProviderType before using this method. Otherwise,"
        + " unexpected results will occur.",
        arguments = {
        },
        usage = "Example: "
        + "ValidateWizardA0200_A0310E()")


public class ValidateWizardA0200_A0310E extends Method {
    
    // Set from the context at the start of each call, before getValueFromMap reads it.
    Map<String, List<String>> inputMap = null;

    @Override
    public Object internalExecute(Context ctx) throws ExpressionEngineException {
        inputMap = ctx.lookup(Context.Type.INPUT);
        String providerType = getValueFromMap("A0200");
        String firstAssmtSinceMostRecentEntry = getValueFromMap("A0310E");
        String obra = getValueFromMap("A0310A");
        String pps = getValueFromMap("A0310B");
        String entryDischargeReporting = getValueFromMap("A0310F");
    
        boolean isValid = false;
        
        // An unanswered A0310E reads as "", so the page is then treated as valid.
        if ( "1".equals(firstAssmtSinceMostRecentEntry) ) {
            // A missing A0200 reads as "", matches no case and leaves isValid false.
            switch (providerType) {
                case "1":
                /*  OBRA */
                    isValid = isValidObra(obra);
                    // The early returns mean a later check runs only when the earlier ones failed.
                    if ( isValid ) return true;
                /*  PPS */
                    isValid = isValidPps(pps);
                    if ( isValid ) return true;
                /*  Entry Discharge Reporting */
                    isValid = isValidEntryDischargeReporting(entryDischargeReporting);
                    break;

                case "2":
                /*  PPS */
                    isValid = isValidPps(pps);
                    if ( isValid ) return true;
                /*  Entry Discharge Reporting */
                    isValid = isValidEntryDischargeReporting(entryDischargeReporting);
                    break;
            }
        } else {
            isValid = true;
        }
        return isValid;
    }
    
    // Returns the first answer listed for the question, or "" when the question is absent, maps to
    // null or has an empty list.
    private String getValueFromMap(String questionName) {
        String value = "";
        if (inputMap.containsKey(questionName)) {
            List<String> values = inputMap.get(questionName);
            if (values != null) {
                for (String answer : values) {
                    value = answer;
                    break;
                }
            }
        }
        return value;
    }
    
    private boolean isValidObra(String obra) {
        switch (obra) {
            case "01":
            case "02":
            case "03":
            case "04":
            case "05":
            case "06":
                return true;
            default:
                return false;
        }
    }
    
    private boolean isValidPps(String pps) {
        switch (pps) {
            case "01":
            case "02":
            case "03":
            case "04":
            case "05":
            case "06":
            // "07" is not among the codes accepted for A0310B.
            case "08":
                return true;
            default:
                return false;
        }
    }
    
    private boolean isValidEntryDischargeReporting(String entryDischargeReporting) {
        switch (entryDischargeReporting) {
            // Only "10" and "11" are accepted for A0310F.
            case "10":
            case "11":
                return true;
            default:
                return false;
        }
    }

}
