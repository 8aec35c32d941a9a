/*
 * Holds one patient-history row exactly as it was read, through plain getter and setter pairs with
 * no checks, trimming or conversion, so every value comes back just as it was set. Most fields are
 * Strings, including birthDate. Only createDate and updateDate are java.util.Date, and
 * hideResident is the one primitive. No equals or hashCode is overridden, so two instances are
 * equal only when they are the same object, even if their ids match.
 */
package com.eldano.jraven.unencrypted.dao.dt;

import java.io.Serializable;
import java.util.Date;

/**
 * A row of the PATIENT_HISTORY table read as plain text, to encrypt the values an older version stored unencrypted.
 */
public class UnencryptedPatientHistory implements Serializable {

	/**
	 * Fixed at 1L. Changing it makes instances serialized under the old value unreadable, because
	 * Java rejects a stream whose serialVersionUID differs from the class's.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The key is a String and plays no part in equality here, since the class keeps Object's
	 * identity-based equals and hashCode.
	 */
	private String id;

	/**
	 * Stored as text rather than a Date, unlike createDate and updateDate. Nothing here parses or
	 * checks it, so its format is whatever was set.
	 */
	private String birthDate;

	private String interpreterNeeded;

	private String preferredLanguage;

	private String uresid;

	private String facspecid;

	private String unit;

	private String docidcd;

	private String rsdntProviderId;

	private String roomNumber;

	private String lifetimeOccupation;

	/**
	 * A primitive int, so it reads 0 when never set and cannot hold null.
	 */
	private int hideResident;

	/**
	 * The getter returns this same Date reference rather than a copy. Changing the returned object
	 * changes the value held here, and the same holds for updateDate.
	 */
	private Date createDate;

	private String createUser;

	private Date updateDate;

	private String updateUser;

	private String birthSubmitCode;

	/**
	 * Kept and returned as given, with no masking or reformatting. Any dashes or spaces that were
	 * set come back unchanged.
	 */
	private String socialSecurityNumber;

	private String lastName;

	private String firstName;

	private String middleName;

	private String medicaidNumber;

	private String medicareNumber;

	private String preferredName;

	private String genderCode;

	private String ethnicityCode;

	private String suffix;

	private String maritalStatus;

	private String medicalRecordNumber;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
	}

	public String getInterpreterNeeded() {
		return interpreterNeeded;
	}

	public void setInterpreterNeeded(String interpreterNeeded) {
		this.interpreterNeeded = interpreterNeeded;
	}

	public String getPreferredLanguage() {
		return preferredLanguage;
	}

	public void setPreferredLanguage(String preferredLanguage) {
		this.preferredLanguage = preferredLanguage;
	}

	public String getUresid() {
		return uresid;
	}

	public void setUresid(String uresid) {
		this.uresid = uresid;
	}

	public String getFacspecid() {
		return facspecid;
	}

	public void setFacspecid(String facspecid) {
		this.facspecid = facspecid;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getDocidcd() {
		return docidcd;
	}

	public void setDocidcd(String docidcd) {
		this.docidcd = docidcd;
	}

	public String getRsdntProviderId() {
		return rsdntProviderId;
	}

	public void setRsdntProviderId(String rsdntProviderId) {
		this.rsdntProviderId = rsdntProviderId;
	}

	public String getRoomNumber() {
		return roomNumber;
	}

	public void setRoomNumber(String roomNumber) {
		this.roomNumber = roomNumber;
	}

	public String getLifetimeOccupation() {
		return lifetimeOccupation;
	}

	public void setLifetimeOccupation(String lifetimeOccupation) {
		this.lifetimeOccupation = lifetimeOccupation;
	}

	/**
	 * Returns the raw int. No mapping to a boolean is done here, so callers decide what each
	 * number means.
	 */
	public int getHideResident() {
		return hideResident;
	}

	public void setHideResident(int hideResident) {
		this.hideResident = hideResident;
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

	public String getBirthSubmitCode() {
		return birthSubmitCode;
	}

	public void setBirthSubmitCode(String birthSubmitCode) {
		this.birthSubmitCode = birthSubmitCode;
	}

	/**
	 * Returns the stored text unchanged, whatever form it was set in.
	 */
	public String getSocialSecurityNumber() {
		return socialSecurityNumber;
	}

	public void setSocialSecurityNumber(String socialSecurityNumber) {
		this.socialSecurityNumber = socialSecurityNumber;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public String getMedicaidNumber() {
		return medicaidNumber;
	}

	public void setMedicaidNumber(String medicaidNumber) {
		this.medicaidNumber = medicaidNumber;
	}

	public String getMedicareNumber() {
		return medicareNumber;
	}

	public void setMedicareNumber(String medicareNumber) {
		this.medicareNumber = medicareNumber;
	}

	public String getPreferredName() {
		return preferredName;
	}

	public void setPreferredName(String preferredName) {
		this.preferredName = preferredName;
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

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public String getMaritalStatus() {
		return maritalStatus;
	}

	public void setMaritalStatus(String maritalStatus) {
		this.maritalStatus = maritalStatus;
	}

	/**
	 * Like every other getter in this class, this returns the field as set, with null for a value
	 * never set.
	 */
	public String getMedicalRecordNumber() {
		return medicalRecordNumber;
	}

	public void setMedicalRecordNumber(String medicalRecordNumber) {
		this.medicalRecordNumber = medicalRecordNumber;
	}
}
