/*
 * Decides whether an assessment item applies under the specification version that a given mod dev
 * version maps to. Each does…ExistByModDev method tests one fixed window of spec versions. Three
 * of them accept versions from OneDot00Dot0 up to, but not including, ThreeDot01Dot0; the other
 * four accept ThreeDot01Dot0 and anything later. They build these windows from the three public
 * comparison helpers. Each helper maps the mod dev version through
 * SpecificationsVersionCode.getEnumByModDevVersion before comparing, so a window with two bounds
 * does that mapping up to three times. The class keeps no state.
 */
package com.eldano.jraven.commons.mds3.admin;

import com.eldano.jraven.commons.mds3.topic.SpecificationsVersionCode;

import org.osgi.framework.Version;

public class ItemIdSpecificationsVersionTimePeriodActiveCalculator {
	/**
	 * True only when the mapped spec version is at least OneDot00Dot0 and strictly below
	 * ThreeDot01Dot0. For example, a version that maps exactly to ThreeDot01Dot0 passes the first
	 * test but fails the second, so the result is false.
	 */
	public boolean doesEthnicityRaceCodeExistByModDev(Version modDevActiveVersion) {
		boolean versionIdExistsInTimePeriod = false;
		
		// ET or GT together means greater than or equal; this lower bound is inclusive.
		if ( ( isModDevVersionETSpecVersion(modDevActiveVersion, SpecificationsVersionCode.OneDot00Dot0.getVersion())) || ( isModDevVersionGTSpecVersion(modDevActiveVersion, SpecificationsVersionCode.OneDot00Dot0.getVersion())) ) {
			// The upper bound is exclusive, so this window and the one in
			// doesHispanicLatinSpanishCodeExistByModDev never overlap.
			if ( isModDevVersionLTSpecVersion(modDevActiveVersion, SpecificationsVersionCode.ThreeDot01Dot0.getVersion()) ) {
				versionIdExistsInTimePeriod = true;
			}
		}
		
		return versionIdExistsInTimePeriod;
	}
	
	/**
	 * Open-ended window from ThreeDot01Dot0 upward. For any version mapped to OneDot00Dot0 or
	 * later, exactly one of this method and doesEthnicityRaceCodeExistByModDev is true; below
	 * OneDot00Dot0, both are false.
	 */
	public boolean doesHispanicLatinSpanishCodeExistByModDev(Version modDevActiveVersion) {
		boolean versionIdExistsInTimePeriod = false;
		
		if ( ( isModDevVersionETSpecVersion(modDevActiveVersion, SpecificationsVersionCode.ThreeDot01Dot0.getVersion())) || ( isModDevVersionGTSpecVersion(modDevActiveVersion, SpecificationsVersionCode.ThreeDot01Dot0.getVersion())) ) {
			versionIdExistsInTimePeriod = true;
		}
		
		return versionIdExistsInTimePeriod;
	}
	
	public boolean doesPeopleGroupsCodeExistByModDev(Version modDevActiveVersion) {
		boolean versionIdExistsInTimePeriod = false;
		
		if ( ( isModDevVersionETSpecVersion(modDevActiveVersion, SpecificationsVersionCode.ThreeDot01Dot0.getVersion())) || ( isModDevVersionGTSpecVersion(modDevActiveVersion, SpecificationsVersionCode.ThreeDot01Dot0.getVersion())) ) {
			versionIdExistsInTimePeriod = true;
		}
		
		return versionIdExistsInTimePeriod;
	}
	

	
	/**
	 * Uses the same bounded window as doesEthnicityRaceCodeExistByModDev. It pairs with
	 * doesPreferredLanguage2ExistByModDev, which covers the versions from ThreeDot01Dot0 on.
	 */
	public boolean doesPreferredLanguageExistByModDev(Version modDevActiveVersion) {
		boolean versionIdExistsInTimePeriod = false;
		
		if ( ( isModDevVersionETSpecVersion(modDevActiveVersion, SpecificationsVersionCode.OneDot00Dot0.getVersion())) || ( isModDevVersionGTSpecVersion(modDevActiveVersion, SpecificationsVersionCode.OneDot00Dot0.getVersion())) ) {
			if ( isModDevVersionLTSpecVersion(modDevActiveVersion, SpecificationsVersionCode.ThreeDot01Dot0.getVersion()) ) {
				versionIdExistsInTimePeriod = true;
			}
		}
		
		return versionIdExistsInTimePeriod;
	}
	
	public boolean doesPreferredLanguage2ExistByModDev(Version modDevActiveVersion) {
		boolean versionIdExistsInTimePeriod = false;
		
		if ( ( isModDevVersionETSpecVersion(modDevActiveVersion, SpecificationsVersionCode.ThreeDot01Dot0.getVersion())) || ( isModDevVersionGTSpecVersion(modDevActiveVersion, SpecificationsVersionCode.ThreeDot01Dot0.getVersion())) ) {
			versionIdExistsInTimePeriod = true;
		}
		
		return versionIdExistsInTimePeriod;
	}
	
	/**
	 * Uses the same bounded window and pairs with doesInterpreterNeeded2ExistByModDev in the same
	 * way as the language pair.
	 */
	public boolean doesInterpreterNeededExistByModDev(Version modDevActiveVersion) {
		boolean versionIdExistsInTimePeriod = false;
		
		if ( ( isModDevVersionETSpecVersion(modDevActiveVersion, SpecificationsVersionCode.OneDot00Dot0.getVersion())) || ( isModDevVersionGTSpecVersion(modDevActiveVersion, SpecificationsVersionCode.OneDot00Dot0.getVersion())) ) {
			if ( isModDevVersionLTSpecVersion(modDevActiveVersion, SpecificationsVersionCode.ThreeDot01Dot0.getVersion()) ) {
				versionIdExistsInTimePeriod = true;
			}
		}
		
		return versionIdExistsInTimePeriod;
	}
	
	public boolean doesInterpreterNeeded2ExistByModDev(Version modDevActiveVersion) {
		boolean versionIdExistsInTimePeriod = false;
		
		if ( ( isModDevVersionETSpecVersion(modDevActiveVersion, SpecificationsVersionCode.ThreeDot01Dot0.getVersion())) || ( isModDevVersionGTSpecVersion(modDevActiveVersion, SpecificationsVersionCode.ThreeDot01Dot0.getVersion())) ) {
			versionIdExistsInTimePeriod = true;
		}
		
		return versionIdExistsInTimePeriod;
	}
	
	/**
	 * The comparison uses the mapped spec version, not the raw mod dev version, so two mod dev
	 * versions that map to one enum constant always give the same answer.
	 */
	public boolean isModDevVersionGTSpecVersion(Version modDevActiveVersion, Version specVersionForEthnicityRaceValue) {
		boolean isModDevVersionGTTheSpecVersionToTest = false;
		
		Version modDevVersionAsSpecVersion = SpecificationsVersionCode.getEnumByModDevVersion(modDevActiveVersion).getVersion();
		if (modDevVersionAsSpecVersion.compareTo(specVersionForEthnicityRaceValue) > 0) {
			isModDevVersionGTTheSpecVersionToTest = true;
		}
		
		return isModDevVersionGTTheSpecVersionToTest;
	}
	
	/**
	 * OSGi Version.compareTo orders by major, minor and micro numbers and then by qualifier, so
	 * equality also requires matching qualifiers.
	 */
	public boolean isModDevVersionETSpecVersion(Version modDevActiveVersion, Version specVersionForEthnicityRaceValue) {
		boolean isModDevVersionETTheSpecVersionToTest = false;
		
		Version modDevVersionAsSpecVersion = SpecificationsVersionCode.getEnumByModDevVersion(modDevActiveVersion).getVersion();
		if (modDevVersionAsSpecVersion.compareTo(specVersionForEthnicityRaceValue) == 0) {
			isModDevVersionETTheSpecVersionToTest = true;
		}
		
		return isModDevVersionETTheSpecVersionToTest;
	}
	
	/**
	 * A negative compareTo means the mapped spec version sorts before the given one.
	 */
	public boolean isModDevVersionLTSpecVersion(Version modDevActiveVersion, Version specVersionForEthnicityRaceValue) {
		boolean isModDevVersionLTTheSpecVersionToTest = false;
		
		Version modDevVersionAsSpecVersion = SpecificationsVersionCode.getEnumByModDevVersion(modDevActiveVersion).getVersion();
		if (modDevVersionAsSpecVersion.compareTo(specVersionForEthnicityRaceValue) < 0) {
			isModDevVersionLTTheSpecVersionToTest = true;
		}
		
		return isModDevVersionLTTheSpecVersionToTest;
	}
}
