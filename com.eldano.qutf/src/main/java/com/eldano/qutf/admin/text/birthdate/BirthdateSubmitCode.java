package com.eldano.qutf.admin.text.birthdate;

/**
 * How much of a birth date is known, as stored with the resident.
 */
public enum BirthdateSubmitCode {

	/**
	 * Month, day and year are known.
	 */
	FULL_DATE("1"), //$NON-NLS-1$

	/**
	 * Only month and year are known.
	 */
	YEAR_MONTH("2"), //$NON-NLS-1$

	/**
	 * Only the year is known.
	 */
	YEAR_ONLY("3"); //$NON-NLS-1$

	private final String value;

	private BirthdateSubmitCode(String value) {
		this.value = value;
	}

	/**
	 * @return the code as stored
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value a stored code
	 * @return its constant; a full date when the code is unknown
	 */
	public static BirthdateSubmitCode fromValue(String value) {
		for (BirthdateSubmitCode code : values()) {
			// The comparison is called on the constant's own value, so a null argument throws
			// nothing.
			if (code.value.equals(value)) {
				return code;
			}
		}
		// An unknown or null code falls back to the full-date precision.
		return FULL_DATE;
	}
}
