/*
 * Orders string keys so that keys whose second character parses as a digit sort after all other
 * keys, and natural String order applies within each group; for example "AB" comes before "A1",
 * and "A1" before "A2".
 */
package com.eldano.importexport.util;

import java.util.Comparator;

class AssessmentComparator implements Comparator<String> {
	public int compare(String key1, String key2) {
		if (isSection(key1) == isSection(key2))
			return key1.compareTo(key2);

		if (isSection(key1))
			return 1;
		return -1;
	}

	private boolean isSection(String fld) {
		boolean isSectionField = true;
		if (fld.length() < 2)
			return false;

		String chr2 = fld.substring(1, 2);
		try {
			Integer.parseInt(chr2);
		} catch (NumberFormatException e) {
			isSectionField = false;
		}

		return isSectionField;

	}
}
