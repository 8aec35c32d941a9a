/*
 * Expression-engine method that validates a single entered value as a plain decimal number, and
 * counts the absence of data as valid so the field can be skipped.
 */
package org.brinorel.qms.expression.engine.method;

import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.annotation.Argument;
import org.brinorel.qms.expression.engine.annotation.Metainfo;

@Metainfo(name = "IsNumeric",
		core = true,
		result = Metainfo.Type.BOOLEAN,
		methodType = Metainfo.MethodType.ALL,
		description = "Validates whether the entered data is a number. "
				+ "Returns true if data entered is a number, contains a space or is empty"
				+ "allowing you to tab through the field without being prompted."
				+ "Returns false if data entered is not a number.",
				arguments = @Argument(type = Metainfo.Type.STRING, mask = "", description = "Enter the question code to be validated."),
				usage = "usage: IsNumeric(CID)" + "example: CID = 123.222"
						+ "Returns true because the value of CID is a number and a decimal is allowed.")
public class IsNumeric extends Method {
	public IsNumeric() {
		super();
	}

	@Override
	protected Boolean internalExecute(final Context context) {
		String dataValue = parseSingleValueArgument(0);
		// When isDataEntered reports that nothing was entered, validation passes without the
		// pattern being checked.
		if (!isDataEntered(dataValue)) {
			return true;
		}

		// The pattern allows an optional leading minus, optional digits and an optional point,
		// then needs at least one digit: -5, .5 and 123.222 match, while 5., 1,000 and 1e3 do not.
		String regEx = "^-?[0-9]*\\.?[0-9]+$";
		return validateRegExPattern(dataValue, regEx);

	}
}
