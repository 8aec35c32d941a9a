package com.eldano.qutf.admin.text.provider;

import com.eldano.qutf.admin.model.provider.IProvider;

/**
 * Shows a facility as "name (facility id, state code)" and reads the parts back from that text.
 */
public class ProviderFormat {

	/**
	 * @param provider the facility
	 * @return its text; empty for none
	 */
	public String format(IProvider provider) {
		return provider == null ? "" //$NON-NLS-1$
				: format(provider.getFacilityName(), provider.getFacilityId(), provider.getFacilityStateCode());
	}

	/**
	 * @param name the facility name
	 * @param facilityId the facility id
	 * @param stateCode the state code
	 * @return "name (facility id, state code)"
	 */
	public String format(String name, String facilityId, String stateCode) {
		// Null parts are written as empty texts, so the result never contains "null".
		return text(name) + " (" + text(facilityId) + ", " + text(stateCode) + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * @param value a text made by {@link #format(String, String, String)}
	 * @return the facility name
	 */
	public String parseProviderName(String value) {
		// The last " (" is used, so a name holding brackets stays whole: "A (B) (12, NY)" gives "A
		// (B)". A text without " (" comes back unchanged, null as null.
		int open = value == null ? -1 : value.lastIndexOf(" ("); //$NON-NLS-1$
		return open < 0 ? value : value.substring(0, open);
	}

	/**
	 * @param value a text made by {@link #format(String, String, String)}
	 * @return the facility id
	 */
	public String parseProviderFacilityId(String value) {
		int open = value == null ? -1 : value.lastIndexOf(" ("); //$NON-NLS-1$
		int comma = value == null ? -1 : value.lastIndexOf(", "); //$NON-NLS-1$
		// For "Home (123, NY)" this gives "123". It gives "" when there is no " (" or the last ",
		// " comes before it.
		return open < 0 || comma < open ? "" : value.substring(open + 2, comma); //$NON-NLS-1$
	}

	/**
	 * @param value a text made by {@link #format(String, String, String)}
	 * @return the state code
	 */
	public String parseProviderStateCode(String value) {
		int comma = value == null ? -1 : value.lastIndexOf(", "); //$NON-NLS-1$
		int close = value == null ? -1 : value.lastIndexOf(')');
		// The state code lies between the last ", " and the last ")": "NY" in "Home (123, NY)". It
		// gives "" when either is missing or they are out of order.
		return comma < 0 || close < comma ? "" : value.substring(comma + 2, close); //$NON-NLS-1$
	}

	private static String text(String value) {
		return value == null ? "" : value; //$NON-NLS-1$
	}
}
