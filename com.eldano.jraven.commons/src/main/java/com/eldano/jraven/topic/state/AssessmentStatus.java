/*
 * Enumerates assessment states, each holding an int code, a name and a literal, and looks a state
 * up by int, literal or name; every lookup returns null when nothing matches.
 */
package com.eldano.jraven.topic.state;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum AssessmentStatus {
	EXPORT_READY(3, "EXPORT_READY", "EXPORT_READY"), EXPORTED(2, "EXPORTED", "EXPORTED"), EDIT_ERRORS(1,
			"EDIT_ERRORS", "DATA_ENTRY"), IN_USE(4, "IN_USE", "IN_USE"), OUT_OF_DATE(6, "OUTDATED", "OUTDATED"), COMPLETE2(
			0, "COMPLETE2", "COMPLETE");

	public static final int EXPORT_READY_VALUE = 0;
	public static final int EXPORTED_VALUE = 1;
	public static final int EDIT_ERRORS_VALUE = 2;
	public static final int IN_USE_VALUE = 3;
	public static final int OUT_OF_DATE_VALUE = 4;
	public static final int COMPLETE2_VALUE = 6;

	private final int ordinal;

	private final String name;

	private final String literal;

	private AssessmentStatus(int ordinal, String name, String literal) {
		this.ordinal = ordinal;
		this.name = name;
		this.literal = literal;
	}

	/**
	 * Switches on the *_VALUE constants, not the stored ordinals: get(6) returns COMPLETE2, whose
	 * getOrdinal() is 0, and 5 or any unmatched int gives null.
	 */
	public static AssessmentStatus get(int ordinal) {
		switch (ordinal) {
		case EXPORT_READY_VALUE:
			return EXPORT_READY;
		case EXPORTED_VALUE:
			return EXPORTED;
		case EDIT_ERRORS_VALUE:
			return EDIT_ERRORS;
		case IN_USE_VALUE:
			return IN_USE;
		case OUT_OF_DATE_VALUE:
			return OUT_OF_DATE;
		case COMPLETE2_VALUE:
			return COMPLETE2;
		}
		return null;
	}

	/**
	 * Matches toString(), which is the literal, so get("DATA_ENTRY") returns EDIT_ERRORS while
	 * get("EDIT_ERRORS") returns null.
	 */
	public static AssessmentStatus get(String literal) {
		if (literal == null)
			return null;
		AssessmentStatus result = null;
		for (int i = 0; i < ORDINALS_ARRAY.length; ++i) {
			result = ORDINALS_ARRAY[i];
			if (result.toString().equals(literal))
				return result;
		}
		return null;
	}

	/**
	 * Matches the name field, not the constant name: getByName("OUTDATED") returns OUT_OF_DATE,
	 * but getByName("OUT_OF_DATE") returns null.
	 */
	public static AssessmentStatus getByName(String name) {
		if (name == null)
			return null;
		AssessmentStatus result = null;
		for (int i = 0; i < ORDINALS_ARRAY.length; ++i) {
			result = ORDINALS_ARRAY[i];
			if (result.getName().equals(name))
				return result;
		}
		return null;
	}

	public int getOrdinal() {
		return ordinal;
	}

	public String getName() {
		return name;
	}

	public String getLiteral() {
		return literal;
	}

	/**
	 * Gives the literal, which get(String) relies on.
	 */
	@Override
	public String toString() {
		return literal;
	}

	/**
	 * Enum constants initialize before this array, so it is fully populated; its order sets the
	 * scan order of both string lookups.
	 */
	private static final AssessmentStatus[] ORDINALS_ARRAY = new AssessmentStatus[] { EXPORT_READY, EXPORTED,
			EDIT_ERRORS, IN_USE, OUT_OF_DATE, COMPLETE2 };

	public static final List<AssessmentStatus> ORDINALS = Collections.unmodifiableList(Arrays.asList(ORDINALS_ARRAY));

}
