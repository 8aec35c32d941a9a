package org.brinorel.qms.expression.engine.method;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.annotation.Argument;
import org.brinorel.qms.expression.engine.annotation.Metainfo;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;

/**
 * This method retrieves the data in the grid and accumulates the value of the
 * first thru third elements in the grid, then compares the fourth field against that sum.
 *
 */
@Metainfo(name = "IsOneItemLEThreeItemsOrNotAssessed",
		core = false,
		result = Metainfo.Type.NUMBER,
		methodType = Metainfo.MethodType.ALL,
		description = "Calculates the value for three fields to compare against the "
				+ "fourth field.  If the fourth field is not assessessed or less than "
				+ "or equal to the sum of the first three fields return true "
				+ "otherwise false.  "
				+ "NOTE: Added for the data spec MDS 3.0 v1.13 requirement.",
				arguments = {
				@Argument(type = Metainfo.Type.STRING,
				mask = "",
				description = "Field One like O0400[A, B, C]1"),
				@Argument(type = Metainfo.Type.STRING,
				    mask = "",
				    description = "Field Two like O0400[A, B, C]2"),
				    @Argument(type = Metainfo.Type.STRING,
				    mask = "",
				    description = "Field Three like O0400[A, B, C]3"),
					@Argument(type = Metainfo.Type.STRING,
					mask = "",
					description = "Field Four like O0400[A, B, C]3A) to compare the sum of the first three fields.") },
					usage = "Example: IsOneItemLEThreeItemsOrNotAssessed(O0400[A, B, C]1, O0400[A, B, C]2, O0400[A, B, C]3, O0400[A, B, C]3A)")
public class IsOneItemLEThreeItemsOrNotAssessed extends GridMethod {

	public IsOneItemLEThreeItemsOrNotAssessed() {
		super();
	}

	@Override
	public Boolean internalExecute(final Context ctx) throws ExpressionEngineException {

		// The fourth field is read before summing, so a not-assessed value skips the grid walk.
		initializeindeterminateDataMpa(ctx);


		String valueFourthField = getValueFourthField(ctx);

		if (StringUtils.equals("-", valueFourthField)) {
			return Boolean.TRUE;
		}

		int sumOfThreeFields = getSum(ctx);

		// The sum can be negative only when negative values are entered, and in that case the
		// result is always false.
		if(sumOfThreeFields >= 0) {
			if(NumberUtils.isNumber(valueFourthField) && NumberUtils.toInt(valueFourthField) <= sumOfThreeFields) {
				return Boolean.TRUE;
			}
		}
		return Boolean.FALSE;
	}

	/**
	 * Add the value of the first three values into a single sum
	 */

	private int getSum(final Context ctx) throws ExpressionEngineException {

		int sumValue = 0;

		// The sum adds the first three fields across every grid row. For example, rows (1,2,0) and
		// (3,"-",1) give 7.
		int size = getMaxDataSize(ctx);

		String[] answerValue = new String[3];
		int[] answerNumber = new int[3];

		//iterate through each row in the grid
		for (int i = 0; i < size; i++) {
			//for each row, access the values of indexes 0, 1, and 2
			for (int j = 0; j < answerNumber.length; j++) {
				//if the value is not a number (for ex. "-"), it is converted to 0
				answerNumber[j] = 0;
				//the positions of the data in the grid were defined when this class was
				//loaded at meta data build.  So for the first field in the grid, retrieve
				//using index = 0, 2nd = 1, 3rd = 2
				answerValue[j] = (String)retrieveDataByMode(j, i, ctx);
				// A null or non-numeric value such as "-" adds 0, and toInt gives 0 for decimal
				// text like "1.5".
				if (answerValue[j] != null && NumberUtils.isNumber(answerValue[j])) {
					answerNumber[j] = NumberUtils.toInt(answerValue[j]);
				}
				//sum the value
				sumValue += answerNumber[j];
			}
		}

		return sumValue;
	}

	private String getValueFourthField(final Context ctx) throws ExpressionEngineException {
		String answerValue = null;

		// the positions of the data in the grid were defined when this
		// method is loaded at metadata build.
		// So for the first field in the grid, retrieve using index = 0,
		// 2nd = 1, 3rd = 2 and so on.
		answerValue = (String)retrieveDataByMode(3, 0, ctx);
		return answerValue;
	}

	@Override
	protected void setGridDataPositions(final int[] pos) {

		gridDataPos = new int[1];

	}
}
