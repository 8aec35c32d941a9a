/*
 * Holds one resident as plain mutable fields behind IPatient, plus audit fields the interface does
 * not expose. Two alias accessor pairs read and write the same fields as the interface getters, so
 * either name changes one value. Identity rests only on id: equals and hashCode use it, falling
 * back to object identity while it is null. compareTo orders by last name, first name, birth date
 * and then id.
 */
package com.eldano.qutf.admin.model.patient.impl;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

import com.eldano.qutf.admin.model.patient.IPatient;
import com.eldano.qutf.admin.model.provider.IProvider;

/**
 * The resident as the model keeps him; applications extend it with their own items. Residents are equal when they
 * have the same id and sort by last name, first name and birth date.
 */
public class Patient implements IPatient, Serializable, Comparable<Patient> {

	private static final long serialVersionUID = 1L;

	/**
	 * The only field equals and hashCode use; changing it while the object is in a hash set or is
	 * a map key loses it there.
	 */
	protected String id;

	protected String firstName;

	protected String middleInitial;

	protected String lastName;

	protected String suffix;

	/**
	 * How much of this date is meaningful is given by birthDateSubmitCode.
	 */
	protected Date birthDate;

	protected String birthDateSubmitCode;

	protected String genderCode;

	protected String ethnicityCode;

	protected String socialSecurityNumber;

	protected String medicareNumber;

	protected String medicaidNumber;

	protected int hideResident;

	/**
	 * Serializing a resident whose provider's class is not Serializable throws
	 * NotSerializableException.
	 */
	protected IProvider provider;

	/**
	 * The create and update fields are not part of IPatient and take no part in equality or
	 * ordering.
	 */
	protected Date createDate;

	protected String createUser;

	protected Date updateDate;

	protected String updateUser;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getMiddleInitial() {
		return middleInitial;
	}

	public void setMiddleInitial(String middleInitial) {
		this.middleInitial = middleInitial;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public Date getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(Date birthDate) {
		this.birthDate = birthDate;
	}

	public String getBirthDateSubmitCode() {
		return birthDateSubmitCode;
	}

	public void setBirthDateSubmitCode(String birthDateSubmitCode) {
		this.birthDateSubmitCode = birthDateSubmitCode;
	}

	/**
	 * The birth date submit code under the name that the queries and the history comparison use.
	 */
	public String getBirthSubmitCode() {
		return birthDateSubmitCode;
	}

	/**
	 * Writes the same field as setBirthDateSubmitCode, so whichever is called last wins.
	 */
	public void setBirthSubmitCode(String birthSubmitCode) {
		this.birthDateSubmitCode = birthSubmitCode;
	}

	/**
	 * The middle initial under the name that the queries and the history comparison use.
	 */
	public String getMiddleName() {
		return middleInitial;
	}

	/**
	 * Writes middleInitial, the field that getMiddleInitial and getFullName read.
	 */
	public void setMiddleName(String middleName) {
		this.middleInitial = middleName;
	}

	public String getGenderCode() {
		return genderCode;
	}

	public void setGenderCode(String genderCode) {
		this.genderCode = genderCode;
	}

	public String getEthnicityCode() {
		return ethnicityCode;
	}

	public void setEthnicityCode(String ethnicityCode) {
		this.ethnicityCode = ethnicityCode;
	}

	public String getSocialSecurityNumber() {
		return socialSecurityNumber;
	}

	public void setSocialSecurityNumber(String socialSecurityNumber) {
		this.socialSecurityNumber = socialSecurityNumber;
	}

	public String getMedicareNumber() {
		return medicareNumber;
	}

	public void setMedicareNumber(String medicareNumber) {
		this.medicareNumber = medicareNumber;
	}

	public String getMedicaidNumber() {
		return medicaidNumber;
	}

	public void setMedicaidNumber(String medicaidNumber) {
		this.medicaidNumber = medicaidNumber;
	}

	public int getHideResident() {
		return hideResident;
	}

	public void setHideResident(int hideResident) {
		this.hideResident = hideResident;
	}

	public IProvider getProvider() {
		return provider;
	}

	public void setProvider(IProvider provider) {
		this.provider = provider;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public String getUpdateUser() {
		return updateUser;
	}

	public void setUpdateUser(String updateUser) {
		this.updateUser = updateUser;
	}

	/**
	 * Each part is added only when present. Last X, first Y, middle Z gives "X, Y Z"; first Y
	 * alone gives "Y"; middle Z alone gives " Z" with a leading space; an empty last name adds no
	 * comma.
	 */
	public String getFullName() {
		StringBuilder name = new StringBuilder();
		if (lastName != null) {
			name.append(lastName);
		}
		if (firstName != null) {
			name.append(name.length() > 0 ? ", " : "").append(firstName); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (middleInitial != null && middleInitial.length() > 0) {
			name.append(' ').append(middleInitial);
		}
		return name.toString();
	}

	/**
	 * CompareToBuilder puts a null field before a non-null one, and id breaks ties between
	 * residents with the same name and birth date. A null rhs throws NullPointerException.
	 */
	public int compareTo(Patient rhs) {
		return new CompareToBuilder().append(lastName, rhs.lastName).append(firstName, rhs.firstName)
				.append(birthDate, rhs.birthDate).append(id, rhs.id).toComparison();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// A resident with no id equals only itself; the instanceof test also lets subclass
		// instances match on id.
		if (!(obj instanceof Patient) || id == null) {
			return false;
		}
		return new EqualsBuilder().append(id, ((Patient) obj).id).isEquals();
	}

	@Override
	public int hashCode() {
		// The identity fallback matches equals for a null id; setting the id later changes the
		// hash.
		return id == null ? System.identityHashCode(this) : new HashCodeBuilder().append(id).toHashCode();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone throws CloneNotSupportedException unless the runtime class implements
		// Cloneable, which this class does not declare. A copy it does make is shallow and shares
		// the Date and provider objects.
		return super.clone();
	}
}
