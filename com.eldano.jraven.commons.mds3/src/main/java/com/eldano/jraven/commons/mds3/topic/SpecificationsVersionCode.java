package com.eldano.jraven.commons.mds3.topic;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import org.osgi.framework.Version;

/**
 * Encapsulates the different ways to represent the specification version code - its version object, a string
 * representation, the mod dev version and the start date.
 */
public enum SpecificationsVersionCode {

	/** Version: 1.0.0, String: 1.00, Mod dev version: 3.0.0, Start date: 10/01/2010. */
	OneDot00Dot0(new Version(1, 0, 0), "1.00", new Version(3, 0, 0),
			new GregorianCalendar(2010, 10 - 1, 1, 0, 0, 0)),

	/**
	 * Calendar months are zero based, hence each "month - 1"; here 4 - 1 gives April.
	 */
	OneDot01Dot0(new Version(1, 1, 0), "1.01", new Version(3, 1, 0),
			new GregorianCalendar(2011, 4 - 1, 1, 0, 0, 0)),

	OneDot02Dot0(new Version(1, 2, 0), "1.02", new Version(3, 2, 0),
			new GregorianCalendar(2011, 10 - 1, 1, 0, 0, 0)),

	OneDot10Dot0(new Version(1, 10, 0), "1.10", new Version(3, 3, 0),
			new GregorianCalendar(2012, 4 - 1, 1, 0, 0, 0)),

	OneDot11Dot0(new Version(1, 11, 0), "1.11", new Version(3, 4, 0),
			new GregorianCalendar(2012, 10 - 1, 1, 0, 0, 0)),

	OneDot12Dot0(new Version(1, 12, 0), "1.12", new Version(3, 5, 0),
			new GregorianCalendar(2013, 5 - 1, 19, 0, 0, 0)),

	OneDot13Dot0(new Version(1, 13, 0), "1.13", new Version(3, 6, 0),
			new GregorianCalendar(2013, 10 - 1, 1, 0, 0, 0)),

	OneDot14Dot0(new Version(1, 14, 0), "1.14", new Version(3, 7, 0),
			new GregorianCalendar(2014, 10 - 1, 1, 0, 0, 0)),

	OneDot15Dot0(new Version(1, 15, 0), "1.15", new Version(3, 8, 0),
			new GregorianCalendar(2015, 10 - 1, 1, 0, 0, 0)),

	TwoDot00Dot0(new Version(2, 0, 0), "2.00", new Version(3, 9, 0),
			new GregorianCalendar(2016, 10 - 1, 1, 0, 0, 0)),

	TwoDot01Dot0(new Version(2, 1, 0), "2.01", new Version(3, 10, 0),
			new GregorianCalendar(2017, 10 - 1, 1, 0, 0, 0)),

	TwoDot02Dot0(new Version(2, 2, 0), "2.02", new Version(3, 11, 0),
			new GregorianCalendar(2018, 10 - 1, 1, 0, 0, 0)),

	ThreeDot00Dot0(new Version(3, 0, 0), "3.00", new Version(3, 12, 0),
			new GregorianCalendar(2019, 10 - 1, 1, 0, 0, 0)),

	/**
	 * Shares version 3.0.0, string "3.00" and start date with ThreeDot00Dot0, so it can only be
	 * reached through getEnumByModDevVersion with mod dev version 3.13.0.
	 */
	ThreeDot00Dot1(new Version(3, 0, 0), "3.00", new Version(3, 13, 0),
			new GregorianCalendar(2019, 10 - 1, 1, 0, 0, 0)),

	/**
	 * Shares version and string with ThreeDot00Dot0 but has its own start date and mod dev version
	 * 3.14.0, so those two lookups are the only ways to reach it.
	 */
	ThreeDot00Dot2(new Version(3, 0, 0), "3.00", new Version(3, 14, 0),
			new GregorianCalendar(2021, 10 - 1, 1, 0, 0, 0)),

	/**
	 * The start date year 2299 sits far beyond the other entries.
	 */
	ThreeDot01Dot0(new Version(3, 1, 0), "3.01", new Version(3, 15, 0),
			new GregorianCalendar(2299, 10 - 1, 1, 0, 0, 0));

	private Version version = null;
	private String strRepresentation = null;
	private Version modDevVersion = null;
	private Calendar startDate = null;

	/**
	 * @param v the computer readable version
	 * @param srep a user readable representation of the enum
	 * @param mdv the mod dev version associated with this specs code
	 * @param sd the start date for when the specs code began
	 */
	private SpecificationsVersionCode(final Version v, final String srep, final Version mdv, final Calendar sd) {
		version = v;
		strRepresentation = srep;
		modDevVersion = mdv;
		startDate = sd;
	}

	/**
	 * Gets the version.
	 *
	 * @return the version
	 */
	public Version getVersion() {
		return version;
	}

	/**
	 * Gets the string representation.
	 *
	 * @return the string representation
	 */
	public String getStringRepresentation() {
		return strRepresentation;
	}

	/**
	 * Gets the mod dev version.
	 *
	 * @return the mod dev version
	 */
	public Version getModDevVersion() {
		return modDevVersion;
	}

	/**
	 * Gets the start date.
	 *
	 * @return the start date
	 */
	public Calendar getStartDate() {
		return startDate;
	}

	/**
	 * Lookups scan this array, not values(), so on a tie the first match here wins; the three 3.00
	 * entries come first, so a search for version 3.0.0 or string "3.00" always returns
	 * ThreeDot00Dot0, never ThreeDot00Dot1 or ThreeDot00Dot2.
	 */
	private static final SpecificationsVersionCode[] ENUMS_ARRAY = new SpecificationsVersionCode[] {
			ThreeDot00Dot0, ThreeDot00Dot1, ThreeDot00Dot2, ThreeDot01Dot0, TwoDot02Dot0, TwoDot01Dot0,
			TwoDot00Dot0, OneDot15Dot0, OneDot14Dot0, OneDot13Dot0, OneDot12Dot0, OneDot11Dot0, OneDot10Dot0,
			OneDot02Dot0, OneDot01Dot0, OneDot00Dot0
	};

	/** All the different SpecificationsVersionCode enums in a read only list. */
	public static final List<SpecificationsVersionCode> ENUMS_COLLECTION = Collections.unmodifiableList(Arrays
			.asList(ENUMS_ARRAY));

	/**
	 * Gets the enum by the corresponding mod dev version.
	 *
	 * @param mdv the mod dev version
	 * @return the enum with the given mod dev version, or null if there is none
	 */
	public static SpecificationsVersionCode getEnumByModDevVersion(final Version mdv) {
		for (SpecificationsVersionCode item : ENUMS_ARRAY) {
			// A null argument is not guarded here and reaches Version.compareTo directly.
			if (item.getModDevVersion().compareTo(mdv) == 0) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Gets the enum by the String representation.
	 *
	 * @param s the string representation
	 * @return the enum with the given string representation, or null if there is none
	 */
	public static SpecificationsVersionCode getEnumByStringRepresentation(String s) {
		for (SpecificationsVersionCode item : ENUMS_ARRAY) {
			// Comparison is case sensitive and a null argument matches nothing, so null is
			// returned.
			if (item.getStringRepresentation().equals(s)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Gets the enum by the SpecificationsVersionCode version representation.
	 *
	 * @param svcv the specifications version code version
	 * @return the enum with the given version, or null if there is none
	 */
	public static SpecificationsVersionCode getEnumBySpecificationsVersionCodeVersion(final Version svcv) {
		for (SpecificationsVersionCode item : ENUMS_ARRAY) {
			if (item.getVersion().compareTo(svcv) == 0) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Gets the enum by start date.
	 *
	 * @param c the start date
	 * @return the enum by start date, or null if there is none
	 */
	public static SpecificationsVersionCode getEnumByStartDate(final Calendar c) {
		for (SpecificationsVersionCode item : ENUMS_ARRAY) {
			// Calendar.compareTo compares exact instants to the millisecond, so the argument must
			// be midnight local time on the listed day; a date with any time of day finds nothing
			// and returns null.
			if (item.getStartDate().compareTo(c) == 0) {
				return item;
			}
		}
		return null;
	}

	/**
	 * (non-Javadoc).
	 *
	 * @return strRepresentation
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Not unique across constants: the three 3.00 entries all print "3.00", so this string
		// cannot tell them apart.
		return strRepresentation;
	}
}
