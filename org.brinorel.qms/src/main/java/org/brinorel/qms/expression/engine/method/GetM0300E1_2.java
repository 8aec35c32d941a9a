/*
 * Flags when the part answers in the first two arguments add up to more than the total answer in
 * the third. getM0300E1_2 parses the parts, with non-numeric parts counted as 0, and caps their
 * sum at 9. It sets result to 1 when at least one part and the total are numeric and the sum
 * exceeds the total. internalExecute returns that field.
 */
package org.brinorel.qms.expression.engine.method;

import org.apache.commons.lang.math.NumberUtils;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.annotation.Argument;
import org.brinorel.qms.expression.engine.annotation.Metainfo;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;

@Metainfo(name = "GetM0300E1_2", core = false, result = Metainfo.Type.NUMBER, methodType = Metainfo.MethodType.ALL, description = "Returns 1 when M0300E2_2 or M0300E3_2 is numeric and the sum of those two fields" +
		"is more than M0300E1_2", arguments = {
		@Argument(type = Metainfo.Type.STRING, mask = "", description = "M0300E2_2"),
		@Argument(type = Metainfo.Type.STRING, mask = "", description = "M0300E3_2"),
		@Argument(type = Metainfo.Type.STRING, mask = "", description = "Static Question Name to populate with answer") }, usage = "Example: GetM0300E(M0300E2_2, M0300E3_2, 'M0300E1_2')")
public class GetM0300E1_2 extends Method {

	String answerQuestion = null;
	String M0300E1_2 = "0";
	int result = 0;
	
	public GetM0300E1_2() { }

	@Override
	public Object internalExecute(Context ctx) throws ExpressionEngineException {
		// The return value is ignored because getM0300E1_2 stores its outcome in the result field
		// that is returned next.
		getM0300E1_2(ctx);
		return result;
	}

	private Object getM0300E1_2(Context ctx) throws ExpressionEngineException {
		int M0300E2_2_INDEX = 0;
		int M0300E3_2_INDEX = 1;
		int M0300E1_2_INDEX = 2;


		String sM0300E2_2 = parseSingleValueArgument(M0300E2_2_INDEX);
		
		
		String sM0300E3_2 = parseSingleValueArgument(M0300E3_2_INDEX);

				
		String sM0300E1_2 = parseSingleValueArgument(M0300E1_2_INDEX);
				
		answerQuestion = sM0300E1_2;
		M0300E1_2 = sM0300E1_2;

		
		
		int iM0300E2_2 = 0;
		int iM0300E3_2 = 0;
		
		if (NumberUtils.isNumber(sM0300E2_2)) {
			iM0300E2_2 = new Integer(sM0300E2_2);
		}
		if (NumberUtils.isNumber(sM0300E3_2)) {
			iM0300E3_2 = new Integer(sM0300E3_2);
		}
		
		// A single numeric part is enough; for example, a part of 3, a blank second part and a
		// total of 2 give a sum of 3, which sets 1.
		Integer sum = iM0300E2_2 + iM0300E3_2;
		
		// The cap means parts 6 and 7 give 9, so a total of 9 or more sets nothing.
		if (sum > 9) {
			sum = 9;
		}
		
		//If M0300E2 or M0300E3 has a value AND their sum is greater than M0300E1_2, return 1
		if (((NumberUtils.isNumber(sM0300E2_2) || (NumberUtils.isNumber(sM0300E3_2))) && NumberUtils.isNumber(sM0300E1_2) && (sum > Integer.parseInt(sM0300E1_2)))) {
			result = 1;

		}
		
		return result;
	}
}
