/*
 * Computes a D0600 score for each grid row from ten item values and publishes the last row's score
 * to a target question. For row i, getD0600 reads the items through retrieveDataByMode(j, i) for j
 * from 0 to 9, counts "-" items as non-assessed and prorates the numeric sum, and reads the row's
 * target from index 10. internalExecute calls initializeindeterminateDataMpa first, then getD0600.
 * It then writes the stored value to the UPDATE_WITH_METHOD_ANSWERS map and sets the "D0600" skip
 * flag.
 */
package org.brinorel.qms.expression.engine.method;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.math.NumberUtils;
import org.brinorel.qms.expression.Mode;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.annotation.Argument;
import org.brinorel.qms.expression.engine.annotation.Metainfo;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;

@Metainfo(name = "GetD0600", core = false, result = Metainfo.Type.NUMBER, methodType = Metainfo.MethodType.ALL, description = "Calculates the value for D0600", arguments = {
		@Argument(type = Metainfo.Type.STRING, mask = "", description = "D0500A2"),
		@Argument(type = Metainfo.Type.STRING, mask = "", description = "D0500B2"),
		@Argument(type = Metainfo.Type.STRING, mask = "", description = "D0500C2"),
		@Argument(type = Metainfo.Type.STRING, mask = "", description = "D0500D2"),
		@Argument(type = Metainfo.Type.STRING, mask = "", description = "D0500E2"),
		@Argument(type = Metainfo.Type.STRING, mask = "", description = "D0500F2"),
		@Argument(type = Metainfo.Type.STRING, mask = "", description = "D0500G2"),
		@Argument(type = Metainfo.Type.STRING, mask = "", description = "D0500H2"),
		@Argument(type = Metainfo.Type.STRING, mask = "", description = "D0500I2"),
		@Argument(type = Metainfo.Type.STRING, mask = "", description = "D0500J2"),
		@Argument(type = Metainfo.Type.STRING, mask = "", description = "Static Question Name to populate with answer") }, usage = "Example: GetD0600(D0500A2, D0500B2, D0500C2, D0500D2, D0500E2, D0500F2, D0500G2, D0500H2, D0500I2, D0500J2 \"D0600\")")
public class GetD0600 extends GridMethod {

	String answerQuestion = null;
	String D0600 = "0";
	
	public GetD0600() { }

	@Override
	@SuppressWarnings("unchecked")
	public Object internalExecute(Context ctx) throws ExpressionEngineException {
		initializeindeterminateDataMpa(ctx);
		Object result = getD0600(ctx);

		if (answerQuestion != null) {

			Map<String, String> outputInfoMap = (Map<String, String>) ctx
					.lookup(Context.Type.UPDATE_WITH_METHOD_ANSWERS);

			outputInfoMap.put(answerQuestion, D0600.toString());

			Map<String, String> fireSkipMap = (Map<String, String>) ctx
					.lookup(Context.Type.FIRE_SKIPS_QUESTIONS);

			fireSkipMap.put("D0600", "yes");
		}

		return result;
	}

	private Object getD0600(Context ctx) throws ExpressionEngineException {

		List<String> returnList = new ArrayList<String>();

		int size = getMaxDataSize(ctx);
		
		String[] answerValue = new String[10];
		int nonAssessedCount = 0;
		int sumValue = 0;
		int[] answerNumber = new int[10];
		
		for (int i = 0;i < size;i++) {

			// The counters and arrays are declared outside the row loop, so they are cleared for
			// each row.
			nonAssessedCount = 0;
			sumValue = 0;

			// Sum the ten item scores. With fewer than 3 non-assessed items,
			// scale the sum up to ten items; otherwise the result is "-".
			for (int j = 0; j < 10;j++) {
				// Resetting this entry makes a blank or non-numeric cell add 0 instead of a number
				// left over from an earlier row.
				answerNumber[j] = 0;
				answerValue[j] = (String)retrieveDataByMode(j,i,ctx);

				if (answerValue[j] != null) {
					if (NumberUtils.isNumber(answerValue[j])) {
						answerNumber[j] = new Integer(answerValue[j]);
					} else if (answerValue[j].equals("-")) {
						nonAssessedCount++;
					}
				}

				sumValue += answerNumber[j];
			}

			if (nonAssessedCount < 3) {
				// For example, a sum of 12 with two "-" items gives 12 * 10 / 8 = 15. Blank or
				// non-numeric values add 0 but are not counted here, so they are not prorated.
				sumValue = (int)Math.round((sumValue * 10.0) / (10 - (nonAssessedCount)));
				D0600 = new Integer(sumValue).toString();
			} else {
				D0600 = "-";
			}
			String sD0600 = (String)retrieveDataByMode(10,i,ctx);
			// After the loop, answerQuestion and D0600 hold the last processed row's values, and
			// those are what internalExecute publishes.
			answerQuestion = sD0600;

			// Outside grid mode only row 0 is computed and its String is returned; in grid mode
			// the result is a list with one entry per row.
			if (!Mode.GRID.equals(ctx.getCurrentStatementMode())) {
				return D0600;
			}

			returnList.add(D0600);
		}
		
		return returnList;
	}

	@Override
	protected void setGridDataPositions(int[] pos) {
		// Ignores pos and sets gridDataPos to a one-element array holding 0.
		gridDataPos = new int[1];
	}
}
