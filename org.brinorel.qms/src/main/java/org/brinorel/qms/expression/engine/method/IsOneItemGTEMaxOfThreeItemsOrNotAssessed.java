/*
 * Grid-aware expression method that passes when the fourth argument field holds the not-assessed
 * dash, or a number at least as large as the biggest number among the first three fields. Each
 * field is read from row 0 through retrieveDataByMode, using its argument position as the index,
 * after initializeindeterminateDataMpa has run. getMaximum supplies the value the fourth field is
 * compared against.
 */
package org.brinorel.qms.expression.engine.method;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.annotation.Argument;
import org.brinorel.qms.expression.engine.annotation.Metainfo;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;

/**
 * This method compares the fourth field against the maximum of the numeric values
 * of the first three fields.
 *
 */
@Metainfo(name = "IsOneItemGTEMaxOfThreeItemsOrNotAssessed",
		core = false,
		result = Metainfo.Type.NUMBER,
		methodType = Metainfo.MethodType.ALL,
		description = "The maximum of the value for three fields to compare against the "
				+ "fourth field.  If the fourth field is not assessessed or greater than "
				+ "or equal to the maximum of the first three fields return true "
				+ "otherwise false.  "
				+ "NOTE: Added for the data spec MDS 3.0 v1.13 requirement.",
				arguments = {
				@Argument(type = Metainfo.Type.STRING,
				mask = "",
				description = "Field One like O0400A4"),
				@Argument(type = Metainfo.Type.STRING,
				mask = "",
				description = "Field Two like O0400B4"),
				@Argument(type = Metainfo.Type.STRING,
				mask = "",
				description = "Field Three like O0400C4"),
				@Argument(type = Metainfo.Type.STRING,
				mask = "",
				description = "Field Four like O0420 to compare the maximum value of the first three fields.") },
				usage = "Example: IsOneItemGTEMaxOfThreeItemsOrNotAssessed(O0400A4, O0400B4, O0400C4, O0420)")
public class IsOneItemGTEMaxOfThreeItemsOrNotAssessed extends GridMethod {

	// The value is compared after whitespace is stripped, so " - " also counts as not assessed.
	private final String NOT_ASSESSED = "-";

	public IsOneItemGTEMaxOfThreeItemsOrNotAssessed() {
		super();
	}

	public Boolean internalExecute(final Context ctx) throws ExpressionEngineException {

		initializeindeterminateDataMpa(ctx);

		String valueFourthField = StringUtils.stripToEmpty((String)retrieveDataByMode(3, 0, ctx));

		if (StringUtils.equals(NOT_ASSESSED, valueFourthField)) {
			return Boolean.TRUE;
		}

		int maximumOfThreeFields = getMaximum(ctx);

		// A blank or non-numeric fourth value fails. Commons NumberUtils.toInt turns text that
		// Integer parsing rejects, such as 2.5, into 0.
		if(NumberUtils.isNumber(valueFourthField) && NumberUtils.toInt(valueFourthField) >= maximumOfThreeFields) {
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	/**
	 * Returns the maximum of the numeric values of the first three fields, at least 0
	 */

	private int getMaximum(final Context ctx) throws ExpressionEngineException {

		// Starting at 0 means negative and non-numeric fields never raise the maximum: for 2, -
		// and 5 the maximum is 5, so a fourth value of 5 passes and 4 fails.
		int maximumValue = 0;
		String strTmp = null;

		for (int i=0; i<3; i++) {
			strTmp = StringUtils.stripToEmpty((String)retrieveDataByMode(i, 0, ctx));
			if(NumberUtils.isNumber(strTmp)) {
				int tmpValue = NumberUtils.toInt(strTmp);
				if (tmpValue > maximumValue) {
					maximumValue = tmpValue;
				}
			}
		}

		return maximumValue;
	}

	@Override
	protected void setGridDataPositions(final int[] pos) {
		// The pos argument is ignored, and gridDataPos always becomes a fresh one-element array.
		gridDataPos = new int[1];
	}
}
