package org.brinorel.qms.expression.engine.utils;

/**
 * Number helpers of the expression engine.
 */
public class NumberUtils {

	private NumberUtils() {
	}

	/**
	 * @return whether the string is a decimal number, such as "-1.5"
	 */
	public static boolean isNumeric(String value) {
		// Accepts "5.", ".5" and "+3". Exponents and grouping separators are not accepted.
		// Surrounding blanks are ignored.
		return value != null && value.trim().matches("[-+]?([0-9]+(\\.[0-9]*)?|\\.[0-9]+)"); //$NON-NLS-1$
	}

	/**
	 * @return whether the string is a whole number that fits an int
	 */
	public static boolean isNumericInteger(String value) {
		// The pattern keeps out anything but ASCII digits and a sign. The parse below then rejects
		// values beyond the int range, such as "2147483648".
		if (value == null || !value.trim().matches("[-+]?[0-9]+")) { //$NON-NLS-1$
			return false;
		}
		try {
			Integer.parseInt(value.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * @return the whole number of the string
	 * @throws NumberFormatException if it is none
	 */
	public static int getIntegerValue(String value) {
		// Trims like the checks above. A null value throws NullPointerException, not
		// NumberFormatException.
		return Integer.parseInt(value.trim());
	}
}
