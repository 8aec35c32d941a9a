/*
 * Holds the MDS 2.0 assessment form types, each pairing a full form description with a short
 * abbreviation. A case-insensitive scan over the constants maps a description to its abbreviation.
 * Abbreviations are not unique: two constants share "SWB", and one has an empty abbreviation.
 */
package com.eldano.jraven.commons.mds2.adapter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum AssessmentEnum {
	FULL_ASSESSMENT("MDS2.0_FULL ASSESSMENT FORM", "Full"),
	SB_FULL_ASSESSMENT("MDS2.0_FOR SWING BED HOSPITALS", "SWB"),
	QUARTERLY_ASSESSMENT("MDS2.0_QUARTERLY ASSESSMENT FORM", "QRTLY"),
	MEDICARE_PPS_ASSESSMENT("MDS2.0_MEDICARE PPS ASSESSMENT FORM", "PPS"),
	DISCHARGE_TRACKING("MDS2.0_DISCHARGE TRACKING FORM", "Discharge"),
	SB_DISCHARGE("MDS2.0_SWB Discharge", ""),	
	REENTRY_TRACKING("MDS2.0_REENTRY TRACKING FORM", "Tracking"),
	SB_REENTRY("MDS2.0_SWB REENTRY", "Reentry"),
	INACTIVATION("MDS2.0_INACTIVATION", "INACTIVATION"),
	SB_INACTIVATION("MDS2.0_SWB INACTIVATION", "SWB");

	/**
	 * Lists every constant in declaration order. Both the lookup and ENUMS read this array, so a
	 * new constant must also be added here or neither will see it.
	 */
	private static final AssessmentEnum[] ENUM_ARRAY = new AssessmentEnum[]{
		FULL_ASSESSMENT, 
		SB_FULL_ASSESSMENT, 
		QUARTERLY_ASSESSMENT, 
		MEDICARE_PPS_ASSESSMENT, 
		DISCHARGE_TRACKING,	
		SB_DISCHARGE,
		REENTRY_TRACKING, 
		SB_REENTRY, 
		INACTIVATION, 
		SB_INACTIVATION
	};
	
	
	private String fullDescription = null;
	private String abbreviation = null;

	/**
	 * Constructor for AssessmentEnum.
	 * 
	 * @param fullDesc full description
	 * @param abbrv abbreviation
	 */
	private AssessmentEnum(final String fullDesc, final String abbrv) {
		this.fullDescription = fullDesc;
		this.abbreviation = abbrv;
	}

	/**
	 * Method getAbbreviation.
	 * 
	 * @return String
	 */
	public String getAbbreviation() {
		return this.abbreviation;
	}

	/**
	 * Method getDescription.
	 * 
	 * @return String
	 */
	public String getDescription() {
		return this.fullDescription;
	}

	/**
	 * Declared after ENUM_ARRAY, so in textual static initialization order the array already
	 * exists when this unmodifiable view is wrapped around it.
	 */
	public static final List<AssessmentEnum> ENUMS = Collections
			.unmodifiableList(Arrays
					.asList(ENUM_ARRAY));
	

	/**
	 * Returns null for a null argument or when no description matches. The scan stops at the first
	 * match. For example, "mds2.0_quarterly assessment form" yields "QRTLY", while "MDS2.0_SWB
	 * Discharge" yields an empty string, not null.
	 */
	public static String getAbbreviationByDescription(final String desc) {
		if (desc == null) {
			return null;
		}
		AssessmentEnum item = null;
		for (int i = 0; i < ENUM_ARRAY.length; i++) {
			if (ENUM_ARRAY[i].getDescription().equalsIgnoreCase(desc)) {
				item = ENUM_ARRAY[i];
				break;
			}
		}

		return item == null ? null : item.getAbbreviation();
	}	
}
