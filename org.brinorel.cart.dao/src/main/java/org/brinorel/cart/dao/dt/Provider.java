/*
 * Adds agent contact and address fields, a provider type, a submission requirement, a state
 * provider number and a termination date to the library provider model, each with a plain getter
 * and setter, and declares five provider interfaces. clone builds a new Provider through the
 * no-argument constructor and setters. It copies every field declared here plus the inherited
 * facility name, address, contact, number and id values, which it reads directly from superclass
 * fields. It sets id and the create and update date and user to null, so a copy keeps the
 * provider's details without the source's identifier or stamp values.
 */
package org.brinorel.cart.dao.dt;

import com.eldano.qutf.admin.model.provider.IProviderAgentSansAddressTwoProvider;
import com.eldano.qutf.admin.model.provider.IProviderTypeProvider;
import com.eldano.qutf.admin.model.provider.IStateProviderNumberProvider;
import com.eldano.qutf.admin.model.provider.ISubmissionRequirementProvider;
import com.eldano.qutf.admin.model.provider.ITerminationDateProvider;

import java.util.Date;

/**
 * The Class Provider.
 */
public class Provider extends com.eldano.qutf.admin.model.provider.impl.Provider implements
        IProviderTypeProvider,
        IStateProviderNumberProvider,
        ISubmissionRequirementProvider,
        ITerminationDateProvider,
        IProviderAgentSansAddressTwoProvider {

    private static final long serialVersionUID = 4249483107153214109L;
    private String facilityStateProviderNumber;
    /**
     * Kept as the caller's own Date object, not a copy; the getter returns that same object, so
     * changing it in place through either side changes what this provider holds.
     */
    private Date terminationDate;

    private String providerType;
    private String submissionRequirement;
    /**
     * The agent fields are free text stored as passed, with one address line only and the phone
     * extension held apart from the number; none is checked or trimmed.
     */
    private String agentName;
    private String agentFederalTaxId;
    private String agentContactPersonName;
    private String agentAddress1;

    private String agentZipCode;
    private String agentCity;
    private String agentStateCode;
    private String agentContactPersonPhoneNumber;
    private String agentContactPersonPhoneExtension;

    /**
     * @return the providerType
     */
    public String getProviderType() {
        return this.providerType;
    }

    /**
     * setProviderType
     * 
     * @param providerType
     *            the providerType to set
     */
    public void setProviderType(final String providerType) {
        this.providerType = providerType;
    }

    /**
     * @return the submissionRequirement
     */
    public String getSubmissionRequirement() {
        return this.submissionRequirement;
    }

    /**
     * setSubmissionRequirement
     * 
     * @param submissionRequirementType
     *            the submissionRequirementType to set
     */
    public void setSubmissionRequirement(final String submissionRequirementType) {
        // The parameter name differs from the field, but the value lands in submissionRequirement,
        // the field getSubmissionRequirement returns.
        this.submissionRequirement = submissionRequirementType;
    }

    /**
     * @return the agentName
     */
    public String getAgentName() {
        return this.agentName;
    }

    /**
     * @param name
     *            the name of the agent
     */
    public void setAgentName(final String name) {
        // Stores into agentName despite the shorter parameter name.
        this.agentName = name;
    }

    /**
     * @return the agentFederalTaxId
     */
    public String getAgentFederalTaxId() {
        return this.agentFederalTaxId;
    }

    /**
     * @param agentFederalTaxId
     *            the agentFederalTaxId to set
     */
    public void setAgentFederalTaxId(final String agentFederalTaxId) {
        this.agentFederalTaxId = agentFederalTaxId;
    }


    /**
     * @return the agentContactPersonName
     */
    public String getAgentContactPersonName() {
        return this.agentContactPersonName;
    }

    /**
     * @param agentContactPersonName
     *            the agentContactPersonName to set
     */
    public void setAgentContactPersonName(final String agentContactPersonName) {
        this.agentContactPersonName = agentContactPersonName;
    }

    /**
     * @return the agentAddress1
     */
    public String getAgentAddress1() {
        return this.agentAddress1;
    }


    /**
     * @param agentAddress1
     *            the agentAddress1 to set
     */
    public void setAgentAddress1(final String agentAddress1) {
        this.agentAddress1 = agentAddress1;
    }

    /**
     * @return the agentZipCode
     */
    public String getAgentZipCode() {
        return this.agentZipCode;
    }

    /**
     * @param agentZipCode
     *            the agentZipCode to set
     */
    public void setAgentZipCode(final String agentZipCode) {
        this.agentZipCode = agentZipCode;
    }

    /**
     * @return the agentCity
     */
    public String getAgentCity() {
        return this.agentCity;
    }

    /**
     * @param agentCity
     *            the agentCity to set
     */
    public void setAgentCity(final String agentCity) {
        this.agentCity = agentCity;
    }

    /**
     * @return the agentStateCode
     */
    public String getAgentStateCode() {
        return this.agentStateCode;
    }

    /**
     * @param agentStateCode
     *            the agentStateCode to set
     */
    public void setAgentStateCode(final String agentStateCode) {
        this.agentStateCode = agentStateCode;
    }

    /**
     * @see com.eldano.qutf.admin.model.provider.IProviderAgentSansAddressTwoProvider#getAgentContactPersonPhoneNumber
     */
    public String getAgentContactPersonPhoneNumber() {
        return this.agentContactPersonPhoneNumber;
    }

    /**
     * @see com.eldano.qutf.admin.model.provider.IProviderAgentSansAddressTwoProvider#setAgentContactPersonPhoneNumber
     */
    public void setAgentContactPersonPhoneNumber(final String agentContactPersonPhoneNumber) {
        this.agentContactPersonPhoneNumber = agentContactPersonPhoneNumber;
    }

    public String getAgentContactPersonPhoneExtension() {
        return this.agentContactPersonPhoneExtension;
    }

    public void setAgentContactPersonPhoneExtension(final String agentContactPersonPhoneExtension) {
        this.agentContactPersonPhoneExtension = agentContactPersonPhoneExtension;
    }

    /**
     * @return the terminationDate
     */
    public Date getTerminationDate() {
        // Null until set; a null date is stored and returned as is.
        return this.terminationDate;
    }

    /**
     * @param terminationDate
     *            the terminationDate to set
     */
    public void setTerminationDate(final Date terminationDate) {
        this.terminationDate = terminationDate;
    }

    /**
     * @return the facilityStateProviderNumber
     */
    public String getFacilityStateProviderNumber() {
        return this.facilityStateProviderNumber;
    }

    /**
     * @param facilityStateProviderNumber
     *            the facilityStateProviderNumber to set
     */
    public void setFacilityStateProviderNumber(final String facilityStateProviderNumber) {
        this.facilityStateProviderNumber = facilityStateProviderNumber;
    }

    /**
     * Protected, unlike the public clone in Patient, so only code in this package and subclasses
     * can call it directly; the result is an Object to be cast.
     */
    @Override
    protected Object clone() {
        // Fills a fresh instance only through setters, not super.clone(), so any field later added
        // here or in the superclass is left null in copies unless a setter call is added below.
        Provider newProv = new Provider();
        newProv.setAgentAddress1(agentAddress1);
        newProv.setAgentCity(agentCity);
        newProv.setAgentContactPersonName(agentContactPersonName);
        newProv.setAgentContactPersonPhoneNumber(agentContactPersonPhoneNumber);
        newProv.setAgentContactPersonPhoneExtension(agentContactPersonPhoneExtension);
        newProv.setAgentFederalTaxId(agentFederalTaxId);
        newProv.setAgentName(agentName);
        newProv.setAgentStateCode(agentStateCode);
        newProv.setAgentZipCode(agentZipCode);
        newProv.setProviderType(providerType);
        newProv.setFacilityStateProviderNumber(facilityStateProviderNumber);
        newProv.setSubmissionRequirement(submissionRequirement);
        // Passes the same Date object, so source and copy share one terminationDate until either
        // is given a new one; an in-place change shows in both.
        newProv.setTerminationDate(terminationDate);
        // These nulls, with id below, are the only values not carried over from the source.
        newProv.setCreateDate(null);
        newProv.setCreateUser(null);
        // Inherited facility values are read straight from superclass fields, so those fields must
        // stay visible to this subclass; facilityId is copied even though id is not.
        newProv.setFacilityAddress1(facilityAddress1);
        newProv.setFacilityAddress2(facilityAddress2);
        newProv.setFacilityCity(facilityCity);
        newProv.setFacilityCmsCertificationNumber(facilityCmsCertificationNumber);
        newProv.setFacilityContactPersonName(facilityContactPersonName);
        newProv.setFacilityContactPersonPhoneExtension(facilityContactPersonPhoneExtension);
        newProv.setFacilityContactPersonPhoneNumber(facilityContactPersonPhoneNumber);
        newProv.setFacilityId(facilityId);
        newProv.setFacilityName(facilityName);
        newProv.setFacilityNationalProviderId(facilityNationalProviderId);
        newProv.setFacilityStateCode(facilityStateCode);
        newProv.setFacilityZipCode(facilityZipCode);
        newProv.setUpdateDate(null);
        newProv.setUpdateUser(null);
        newProv.setId(null);
        // The source is only read, never changed.
        return newProv;
    }
}
