/*
 * Holds one facility as plain mutable fields behind IProvider, plus audit fields the interface
 * does not expose. Ordering comes from AbstractProvider and uses name, state code and facility id.
 * equals and hashCode use only id, falling back to object identity while id is null.
 */
package com.eldano.qutf.admin.model.provider.impl;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * The facility as the model keeps it; applications extend it with their own items. Providers are equal when they
 * have the same id.
 */
public class Provider extends AbstractProvider implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The only field equals and hashCode read; changing it while the object is a hash key loses it
	 * there.
	 */
	protected String id;

	/**
	 * Together with facilityStateCode and facilityId, this is one of the fields the inherited
	 * compareTo orders by.
	 */
	protected String facilityName;

	protected String facilityAddress1;

	protected String facilityAddress2;

	protected String facilityCity;

	protected String facilityStateCode;

	protected String facilityZipCode;

	protected String facilityId;

	protected String facilityNationalProviderId;

	protected String facilityCmsCertificationNumber;

	protected String facilityContactPersonName;

	protected String facilityContactPersonPhoneNumber;

	protected String facilityContactPersonPhoneExtension;

	/**
	 * The create and update fields are outside IProvider and play no part in ordering or equality.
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

	public String getFacilityName() {
		return facilityName;
	}

	public void setFacilityName(String facilityName) {
		this.facilityName = facilityName;
	}

	public String getFacilityAddress1() {
		return facilityAddress1;
	}

	public void setFacilityAddress1(String facilityAddress1) {
		this.facilityAddress1 = facilityAddress1;
	}

	public String getFacilityAddress2() {
		return facilityAddress2;
	}

	public void setFacilityAddress2(String facilityAddress2) {
		this.facilityAddress2 = facilityAddress2;
	}

	public String getFacilityCity() {
		return facilityCity;
	}

	public void setFacilityCity(String facilityCity) {
		this.facilityCity = facilityCity;
	}

	public String getFacilityStateCode() {
		return facilityStateCode;
	}

	public void setFacilityStateCode(String facilityStateCode) {
		this.facilityStateCode = facilityStateCode;
	}

	public String getFacilityZipCode() {
		return facilityZipCode;
	}

	public void setFacilityZipCode(String facilityZipCode) {
		this.facilityZipCode = facilityZipCode;
	}

	public String getFacilityId() {
		return facilityId;
	}

	public void setFacilityId(String facilityId) {
		this.facilityId = facilityId;
	}

	public String getFacilityNationalProviderId() {
		return facilityNationalProviderId;
	}

	public void setFacilityNationalProviderId(String facilityNationalProviderId) {
		this.facilityNationalProviderId = facilityNationalProviderId;
	}

	public String getFacilityCmsCertificationNumber() {
		return facilityCmsCertificationNumber;
	}

	public void setFacilityCmsCertificationNumber(String facilityCmsCertificationNumber) {
		this.facilityCmsCertificationNumber = facilityCmsCertificationNumber;
	}

	public String getFacilityContactPersonName() {
		return facilityContactPersonName;
	}

	public void setFacilityContactPersonName(String facilityContactPersonName) {
		this.facilityContactPersonName = facilityContactPersonName;
	}

	public String getFacilityContactPersonPhoneNumber() {
		return facilityContactPersonPhoneNumber;
	}

	public void setFacilityContactPersonPhoneNumber(String facilityContactPersonPhoneNumber) {
		this.facilityContactPersonPhoneNumber = facilityContactPersonPhoneNumber;
	}

	public String getFacilityContactPersonPhoneExtension() {
		return facilityContactPersonPhoneExtension;
	}

	public void setFacilityContactPersonPhoneExtension(String facilityContactPersonPhoneExtension) {
		this.facilityContactPersonPhoneExtension = facilityContactPersonPhoneExtension;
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

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// A provider with no id equals only itself. An IProvider of a class that does not extend
		// Provider never equals one, even with the same id.
		if (!(obj instanceof Provider) || id == null) {
			return false;
		}
		return new EqualsBuilder().append(id, ((Provider) obj).id).isEquals();
	}

	@Override
	public int hashCode() {
		// The identity fallback matches equals for a null id; assigning the id later changes the
		// hash.
		return id == null ? System.identityHashCode(this) : new HashCodeBuilder().append(id).toHashCode();
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		// Protected, so only this package and subclasses can call it. Object.clone throws
		// CloneNotSupportedException unless the runtime class implements Cloneable, and any copy
		// it makes shares the Date objects.
		return super.clone();
	}
}
