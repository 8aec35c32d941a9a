package com.eldano.qutf.admin.model.provider;

/**
 * A facility (provider) that cares for residents: its name, address, identifying numbers and contact.
 */
public interface IProvider {

	/**
	 * Provider bases equals and hashCode on this id alone.
	 */
	String getId();

	String getFacilityName();

	String getFacilityAddress1();

	String getFacilityAddress2();

	String getFacilityCity();

	String getFacilityStateCode();

	String getFacilityZipCode();

	String getFacilityId();

	String getFacilityNationalProviderId();

	String getFacilityCmsCertificationNumber();

	String getFacilityContactPersonName();

	String getFacilityContactPersonPhoneNumber();

	String getFacilityContactPersonPhoneExtension();
}
