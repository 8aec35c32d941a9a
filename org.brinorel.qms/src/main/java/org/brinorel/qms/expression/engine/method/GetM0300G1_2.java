/*
 * Flags when the numeric answer in the first argument is at least the numeric value in the second.
 * A non-numeric first value is parsed as 0, but the comparison runs only when both values are
 * numeric, and in that case it sets the result field to 1, which internalExecute returns.
 */
package org.brinorel.qms.expression.engine.method;

import org.apache.commons.lang.math.NumberUtils;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.annotation.Argument;
import org.brinorel.qms.expression.engine.annotation.Metainfo;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;

@Metainfo(name = "GetM0300G1_2", core = false, result = Metainfo.Type.NUMBER, methodType = Metainfo.MethodType.ALL, description = "Returns 1 when both M0300G2_2 and M0300G1_2 are numeric " +
		"and M0300G2_2 is equal to or greater than M0300G1_2", arguments = {
		@Argument(type = Metainfo.Type.STRING, mask = "", description = "M0300G2_2"),
		@Argument(type = Metainfo.Type.STRING, mask = "", description = "Static Question Name to populate with answer") }, usage = "Example: GetM0300G(M0300G2_2, 'M0300G1_2')")
public class GetM0300G1_2 extends Method {

	String answerQuestion = null;
	String M0300G1_2 = "0";
	int result = 0;
	
	public GetM0300G1_2() { }

	@Override
	public Object internalExecute(Context ctx) throws ExpressionEngineException {
		int M0300G2_2_INDEX = 0;

		int M0300G1_2_INDEX = 1;
		
		String sM0300G2_2 = parseSingleValueArgument(M0300G2_2_INDEX);
		
		
		String sM0300G1_2 = parseSingleValueArgument(M0300G1_2_INDEX);
				
		answerQuestion = sM0300G1_2;
		M0300G1_2 = sM0300G1_2;
		
		int iM0300G2_2 = 0;
		
		if (NumberUtils.isNumber(sM0300G2_2)) {
			iM0300G2_2 = new Integer(sM0300G2_2);
		}
		
		// Here sum is just the single parsed part; nothing is added to it and no cap is applied.
		Integer sum = iM0300G2_2;

		// If M0300G2_2 and M0300G1_2 are numeric AND M0300G2_2 is greater than or equal to M0300G1_2,
		//then return 1 so the warning message is displayed.
		if ((M0300G1_2 != null) && (NumberUtils.isNumber(sM0300G1_2)) && (NumberUtils.isNumber(sM0300G2_2))  && (sum >= Integer.parseInt(sM0300G1_2))) {
			// For example, a first value of 2 with a second of 2 sets 1, a second of 3 sets
			// nothing, and a blank on either side also sets nothing.
			result = 1;
		}

		return result;
	}
	
}
