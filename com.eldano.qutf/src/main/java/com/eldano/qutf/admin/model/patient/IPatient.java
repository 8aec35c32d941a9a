package com.eldano.qutf.admin.model.patient;

import java.util.Date;

import com.eldano.qutf.admin.model.provider.IProvider;

/**
 * A resident of a facility: name, birth date, identifying numbers and the facility (provider) that cares for him.
 */
public interface IPatient {

	/**
	 * Patient bases equals and hashCode on this id alone.
	 */
	String getId();

	String getFirstName();

	String getMiddleInitial();

	String getLastName();

	String getSuffix();

	Date getBirthDate();

	String getBirthDateSubmitCode();

	String getGenderCode();

	String getEthnicityCode();

	String getSocialSecurityNumber();

	String getMedicareNumber();

	String getMedicaidNumber();

	int getHideResident();

	IProvider getProvider();

	/**
	 * @return the name as "last, first middle"
	 */
	String getFullName();
}
