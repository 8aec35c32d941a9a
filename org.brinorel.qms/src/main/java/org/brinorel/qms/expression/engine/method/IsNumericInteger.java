/*
 * Expression-engine method that validates a single entered value as an integer, and counts the
 * absence of data as valid so that an empty field passes.
 */
package org.brinorel.qms.expression.engine.method;

import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.annotation.Argument;
import org.brinorel.qms.expression.engine.annotation.Metainfo;
import org.brinorel.qms.expression.engine.utils.NumberUtils;

@Metainfo(name = "IsNumericInteger",
		core = true,
		result = Metainfo.Type.BOOLEAN,
		methodType = Metainfo.MethodType.ALL,
		description = "Validates whether the entered data is a number with no decimal points. "
				+ "Returns true if data entered is an integer number (no decimal point). "
				+ "Returns false if data entered is not an integer number.",
				arguments = @Argument(type = Metainfo.Type.STRING, mask = "", description = "Enter the question code to be validated."),
				usage = "usage: IsNumericInteger(CID)" + "example: CID = 123"
						+ "Returns true because the value of CID is an integer number.")
public class IsNumericInteger extends Method {
	public IsNumericInteger() {
		super();
	}

	@Override
	protected Boolean internalExecute(final Context context) {
		String dataValue = parseSingleValueArgument(0);
		// Skipping the check when isDataEntered reports no data keeps blank answers from failing
		// validation.
		if (!isDataEntered(dataValue)) {
			return true;
		}

		// The verdict for entered data comes wholly from the engine's own
		// NumberUtils.isNumericInteger, not from the Apache Commons class of the same simple name.
		return NumberUtils.isNumericInteger(dataValue);
	}

}
