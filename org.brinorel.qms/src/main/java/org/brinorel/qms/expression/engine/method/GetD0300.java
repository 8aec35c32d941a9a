/*
 * Computes a D0300 total from nine item answers named by the first nine arguments and writes it to
 * the question named by the tenth. getD0300 reads the first answer of each question from the INPUT
 * map and sorts each one as numeric, "-" (non-assessed) or missing. It then prorates the sum and
 * stores the value and the target question in fields. internalExecute reads those fields and
 * publishes them to the UPDATE_WITH_METHOD_ANSWERS and FIRE_SKIPS_QUESTIONS maps and back into
 * INPUT. A "-" answer for D0100 skips the item loop and sends "-" to D0300 itself.
 */
package org.brinorel.qms.expression.engine.method;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.math.NumberUtils;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.annotation.Argument;
import org.brinorel.qms.expression.engine.annotation.Metainfo;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;

@Metainfo(name = "GetD0300", core = false, result = Metainfo.Type.NUMBER, methodType = Metainfo.MethodType.ALL, description = "Calculates the value for D0300", arguments = {
		@Argument(type = Metainfo.Type.STRING, mask = "", description = "D0200A2"),
		@Argument(type = Metainfo.Type.STRING, mask = "", description = "D0200B2"),
		@Argument(type = Metainfo.Type.STRING, mask = "", description = "D0200C2"),
		@Argument(type = Metainfo.Type.STRING, mask = "", description = "D0200D2"),
		@Argument(type = Metainfo.Type.STRING, mask = "", description = "D0200E2"),
		@Argument(type = Metainfo.Type.STRING, mask = "", description = "D0200F2"),
		@Argument(type = Metainfo.Type.STRING, mask = "", description = "D0200G2"),
		@Argument(type = Metainfo.Type.STRING, mask = "", description = "D0200H2"),
		@Argument(type = Metainfo.Type.STRING, mask = "", description = "D0200I2"),
		@Argument(type = Metainfo.Type.STRING, mask = "", description = "Static Question Name to populate with answer") }, usage = "Example: GetD0300(D0200A2, D0200B2, D0200C2, D0200D2, D0200E2, D0200F2, D0200G2, D0200H2, D0200I2 \"D0600\")")
public class GetD0300 extends Method {

	// These fields carry getD0300's outcome to internalExecute: answerQuestion is the question to
	// write to and D0300 is the value written, and both keep their values between calls.
	String answerQuestion = null;
	String D0300 = "0";
	
	public GetD0300() { }

	@Override
	@SuppressWarnings("unchecked")
	public Object internalExecute(Context ctx) throws ExpressionEngineException {
		// getD0300 must run before the publishing below because it sets answerQuestion and D0300.
		Object result = getD0300(ctx);

		if (answerQuestion != null) {

			Map<String, String> outputInfoMap = (Map<String, String>) ctx
					.lookup(Context.Type.UPDATE_WITH_METHOD_ANSWERS);

			Map<String, String> fireSkipMap = (Map<String, String>) ctx
					.lookup(Context.Type.FIRE_SKIPS_QUESTIONS);

			outputInfoMap.put(answerQuestion, D0300.toString());

			// The skip flag is always keyed by the literal "D0300", even when the tenth argument
			// names another question.
			fireSkipMap.put("D0300", "yes");

			List<String> answerValues = new ArrayList<String>();
			answerValues.add(D0300);
			// Stores the value as a one-element answer list for the target question in INPUT.
			ctx.assign(Context.Type.INPUT, answerQuestion, answerValues);
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	private Object getD0300(Context ctx) throws ExpressionEngineException {

		Map<String, List<String>> inputMap = (Map<String, List<String>>) ctx.lookup(Context.Type.INPUT);

		String[] answerValue = new String[9];
		int[] answerNumber = new int[9];
		int nonAssessedCount = 0;
		int missing = 0;
		int answered = 0;
		int sumValue = 0;
		D0300 = "xx";
		
		String D0100 = "";
				
		// Only the first answer of D0100 is used; an absent key, a null list or an empty list
		// leaves it as "".
		if (inputMap.containsKey("D0100")) {
			Object values =  inputMap.get("D0100");

			List<String> valueList = (ArrayList<String>)values;

			if (valueList != null && valueList.size() > 0) {
				
				D0100 =  valueList.get(0);
				}
		}

		// A non-assessed D0100 makes D0300 non-assessed as well
		if (D0100.equals("-")) {
			// In this case the target is D0300 itself rather than the tenth argument.
			answerQuestion = "D0300";
			D0300 = D0100;

			return D0100;
		}

		// Sum the nine item scores. With fewer than 3 blank or non-assessed
		// items, scale the sum up to nine items; otherwise the result is 99,
		// or "-" when all nine items are non-assessed.
		for (int j = 0; j < 9; j++) {
			// Argument j names the j-th item question, and only its first answer counts.
			String question = parseSingleValueArgument(j);
			
			answerValue[j] = null;
			if (inputMap.containsKey(question)) {
				Object values = inputMap.get(question);

				List<String> valueList = (ArrayList<String>)values;
			
				if (valueList != null && valueList.size() > 0) {
					answerValue[j] = valueList.get(0);
				}
			}

			if (answerValue[j] != null) {
				if (NumberUtils.isNumber(answerValue[j])) {
					answerNumber[j] = new Integer(answerValue[j]);
					answered++;
				} else if (answerValue[j].equals("-")) {
					nonAssessedCount++;
					answerNumber[j] = 0;
				} else {
					missing++;
					answerNumber[j] = 0;
				}
			}
			else {
				missing++;
				answerNumber[j] = 0;
			}

			sumValue += answerNumber[j];
		}

		int totalMissing = nonAssessedCount + missing;

		if (totalMissing < 3) {
			// Prorates the sum to nine items, rounding half up; for example, a sum of 14 with one
			// blank item gives 14 * 9 / 8 = 15.75, which becomes "16".
			sumValue = (int)Math.round((sumValue * 9.0) / (9 - (totalMissing)));
			D0300 = new Integer(sumValue).toString();
		}
		else {
			// Each item falls into exactly one of answered, nonAssessedCount or missing, so this
			// branch always ends with "99", replaced by "-" when all nine items are non-assessed.
			if (answered > 0 || missing > 0 || totalMissing == 9) {
				D0300 = "99";
			}
			
			if (nonAssessedCount == 9) {
				D0300 = "-";
			}
		}
		
		answerQuestion = parseSingleValueArgument(9);

		return D0300;
	}
}
