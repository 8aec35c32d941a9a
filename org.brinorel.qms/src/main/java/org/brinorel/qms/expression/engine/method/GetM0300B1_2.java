/*
 * Checks a total answer, passed as the fourth argument, against three part answers from the first
 * three arguments. Each non-numeric part counts as 0 and the sum is capped at 9. result becomes 1
 * when all three parts are numeric and the total is non-numeric or differs from the sum. It
 * becomes 2 when any part is non-numeric and the numeric total is below the sum, and the method
 * returns result.
 */
package org.brinorel.qms.expression.engine.method;

import org.apache.commons.lang.math.NumberUtils;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.annotation.Argument;
import org.brinorel.qms.expression.engine.annotation.Metainfo;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;

@Metainfo(name = "GetM0300B1_2", core = false, result = Metainfo.Type.NUMBER, methodType = Metainfo.MethodType.ALL, description = "Checks the value sum of M0300B2_2, M0300B3_2 and M0300B4_2 and verifies the sum matches M0300B1_2 or less if a one is not a number. The sum will be set to 9 if it is greater than 9. This method may be used on similar fields.", arguments = {
		@Argument(type = Metainfo.Type.STRING, mask = "", description = "M0300B2_2"),
		@Argument(type = Metainfo.Type.STRING, mask = "", description = "M0300B3_2"),
		@Argument(type = Metainfo.Type.STRING, mask = "", description = "M0300B4_2"),
		@Argument(type = Metainfo.Type.STRING, mask = "", description = "M0300B1_2") }, usage = "Example: GetM0300B(M0300B2_2, M0300B3_2, M0300B4_2, 'M0300B1_2')")
public class GetM0300B1_2 extends Method {

	String answerQuestion = null;
	String M0300B1_2 = "0";
	int result = 0;
	
	public GetM0300B1_2() { }


	@Override
	public Object internalExecute(Context ctx) throws ExpressionEngineException {
		int M0300B2_2_INDEX = 0;
		int M0300B3_2_INDEX = 1;
		int M0300B4_2_INDEX = 2;
		int M0300B1_2_INDEX = 3;

		String sM0300B2_2 = parseSingleValueArgument(M0300B2_2_INDEX);
		
		
		String sM0300B3_2 = parseSingleValueArgument(M0300B3_2_INDEX);
		
		String sM0300B4_2 = parseSingleValueArgument(M0300B4_2_INDEX);
		
				
		String sM0300B1_2 = parseSingleValueArgument(M0300B1_2_INDEX);
				
		answerQuestion = sM0300B1_2;
		M0300B1_2 = sM0300B1_2;

		
		
		int iM0300B2_2 = 0;
		int iM0300B3_2 = 0;
		int iM0300B4_2 = 0;
		
		if (NumberUtils.isNumber(sM0300B2_2)) {
			iM0300B2_2 = new Integer(sM0300B2_2);
		}
		if (NumberUtils.isNumber(sM0300B3_2)) {
			iM0300B3_2 = new Integer(sM0300B3_2);
		}
		if (NumberUtils.isNumber(sM0300B4_2)) {
			iM0300B4_2 = new Integer(sM0300B4_2);
		}
		
		// For example, parts 3, 4 and 5 add to 12, which the cap below turns into 9, so a total of
		// 9 matches.
		Integer sum = iM0300B2_2 + iM0300B3_2 + iM0300B4_2;
		
		if (sum > 9) {
			sum = 9;
		}
		
		//If M0300B2_2 M0300B3_2 M0300B4_2 is numeric AND the value is different than M0300B1_2, display warning # 1
		if ((NumberUtils.isNumber(sM0300B2_2)) && (NumberUtils.isNumber(sM0300B3_2)) && (NumberUtils.isNumber(sM0300B4_2)) && (!NumberUtils.isNumber(sM0300B1_2) || sum != Integer.parseInt(sM0300B1_2))) {
			// For example, parts 1, 2 and 3 with a total of 5, or a blank total, set 1; a total of
			// 6 sets nothing.
			result = 1;

		}  
		//Compare M0300B2_2 M0300B3_2 M0300B4_2 answers with M0300B1_2, if the value is more than M0300B1_2, display warning # 2
		else if (((!NumberUtils.isNumber(sM0300B2_2)) || (!NumberUtils.isNumber(sM0300B3_2)) || (!NumberUtils.isNumber(sM0300B4_2))) && NumberUtils.isNumber(sM0300B1_2) && (sum > Integer.parseInt(sM0300B1_2))) {
			// For example, parts 2, blank and 3 give a sum of 5, so a total of 4 sets 2 while a
			// total of 5 or more sets nothing.
			result = 2;

		}

		return result;
	}

}
