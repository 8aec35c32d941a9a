package com.eldano.qutf.admin.text.patient;

/**
 * Shows a social security number as 123-45-6789.
 */
public class SocialSecurityNumberFormat {

	/**
	 * @param value the number, with or without dashes
	 * @return it as 123-45-6789 when it has nine digits, else as given
	 */
	public String format(String value) {
		// A null number ends up unchanged as null.
		String digits = value == null ? "" : value.replace("-", "").trim(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Anything that is not exactly nine digits once dashes are removed comes back as given.
		if (!digits.matches("\\d{9}")) { //$NON-NLS-1$
			return value;
		}
		// "123456789" gives "123-45-6789".
		return digits.substring(0, 3) + "-" + digits.substring(3, 5) + "-" + digits.substring(5); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
