package com.eldano.jraven.commons.auditing;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * An enumeration class that represents the events logged by an
 * audit of a patient's assessment table.
 */
public enum AuditTableEvent {

	/** Delete audit table event */					DELETE("D"),
	/** Insert audit table event */					INSERT("I"),
	/** Update audit table event */					UPDATE("U");
	
	/** A fixed-size array of the enums */
	private static final AuditTableEvent[] ENUM_ARRAY = { DELETE, INSERT, UPDATE };

	/** A read-only list that has a fixed size */
	public static final List<AuditTableEvent> ENUMS = Collections.unmodifiableList(Arrays.asList(ENUM_ARRAY));

	/** The underlying value for the enumeration */
	private String event = null;

	/**
	 * Constructor.
	 * 
	 * @param status
	 */
	private AuditTableEvent(final String status) {
		this.event = status;
	}

	/**
	 * Gets the enumeration represented by the string 'status'.
	 * 
	 * @param status
	 * @return The enumeration represented by the string 'status'.
	 */
	public static AuditTableEvent get(final String status) {
		
		// A null status yields null rather than a lookup miss; an unmatched status also yields
		// null, so callers must handle null either way.
		if (status == null) { return null; }

		AuditTableEvent ate = null;
		for (int i = 0; i < ENUM_ARRAY.length; i++) {
			// Matches against the one-letter code returned by toString, not the constant name, so
			// "d" or "D" finds DELETE but "DELETE" finds nothing.
			if (StringUtils.equalsIgnoreCase(ENUM_ARRAY[i].toString(), status)) {				
				ate = ENUM_ARRAY[i];
				break;
			}
		}
		return ate;
	}

	/**
	 * Returns the stored code, so code that relies on name() and code that relies on toString()
	 * get different strings for the same constant.
	 */
	@Override	
	public String toString() { return this.event; }
}
