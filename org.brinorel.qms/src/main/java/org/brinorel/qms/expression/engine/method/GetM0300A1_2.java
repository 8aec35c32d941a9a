/*
 * Compares a total answer, passed as the third argument, with two part answers from the first two
 * arguments. Non-numeric parts count as 0 and their sum is capped at 9. result becomes 1 when both
 * parts are numeric and the total is non-numeric or differs from the sum. It becomes 2 when a part
 * is non-numeric and the numeric total is below the sum, and the method returns result.
 */
package org.brinorel.qms.expression.engine.method;

import org.apache.commons.lang.math.NumberUtils;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.annotation.Argument;
import org.brinorel.qms.expression.engine.annotation.Metainfo;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;

@Metainfo(name = "GetM0300A1_2", core = false, result = Metainfo.Type.NUMBER, methodType = Metainfo.MethodType.ALL, description = "Checks that M0300A1_2 is a maximum of 9 or when to display warnings the value of M0300A1_2 don't match the sum of M0300A2_2 and M0300A3_2", arguments = {
		@Argument(type = Metainfo.Type.STRING, mask = "", description = "M0300A2_2"),
		@Argument(type = Metainfo.Type.STRING, mask = "", description = "M0300A3_2"),
		@Argument(type = Metainfo.Type.STRING, mask = "", description = "Static Question Name to populate with answer") }, usage = "Example: GetM0300A(M0300A2_2, M0300A3_2, 'M0300A1_2')")
public class GetM0300A1_2 extends Method {

	String answerQuestion = null;
	String M0300A1_2 = "0";
	int result = 0;
	
	public GetM0300A1_2() { }


	@Override
	public Object internalExecute(Context ctx) throws ExpressionEngineException {
		int M0300A2_2_INDEX = 0;
		int M0300A3_2_INDEX = 1;
		int M0300A1_2_INDEX = 2;

		String sM0300A2_2 = parseSingleValueArgument(M0300A2_2_INDEX);
		
		
		String sM0300A3_2 = parseSingleValueArgument(M0300A3_2_INDEX);
				
		String sM0300A1_2 = parseSingleValueArgument(M0300A1_2_INDEX);
				
		answerQuestion = sM0300A1_2;
		M0300A1_2 = sM0300A1_2;

		
		
		int iM0300A2_2 = 0;
		int iM0300A3_2 = 0;
		
		if (NumberUtils.isNumber(sM0300A2_2)) {
			iM0300A2_2 = new Integer(sM0300A2_2);
		}
		if (NumberUtils.isNumber(sM0300A3_2)) {
			iM0300A3_2 = new Integer(sM0300A3_2);
		}
		
		// For example, parts 5 and 6 give 11, which the cap turns into 9.
		Integer sum = iM0300A2_2 + iM0300A3_2;
		
		if (sum > 9) {
			sum = 9;
		}
		
		//If M0300A2_2 M0300A3_2 is numeric AND the value is different than M0300A1_2, display warning # 1
		if ((NumberUtils.isNumber(sM0300A2_2)) && (NumberUtils.isNumber(sM0300A3_2)) && ((!NumberUtils.isNumber(sM0300A1_2)) || (sum != Integer.parseInt(sM0300A1_2)))) {
			// For example, parts 4 and 3 with a total of 6, or with a blank total, set 1, while a
			// total of 7 sets nothing.
			result = 1;

		}
		//Compare M0300A2_2 M0300A3_2 answers with M0300A1_2, if the value is more than M0300A1_2, display warning # 2
		else if (((!NumberUtils.isNumber(sM0300A2_2)) || (!NumberUtils.isNumber(sM0300A3_2))) && NumberUtils.isNumber(sM0300A1_2) && (sum > Integer.parseInt(sM0300A1_2))) {
			// For example, a part of 4, a blank second part and a total of 3 set 2 because 4 > 3;
			// a total of 5 sets nothing.
			result = 2;

		}

		return result;
	}
}
