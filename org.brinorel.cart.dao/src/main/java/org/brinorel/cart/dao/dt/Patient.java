/*
 * Adds twelve text fields to the library patient model, each with a plain getter and setter, and
 * declares eleven provider interfaces. clone is the only method with logic. It builds a new
 * instance through the no-argument constructor and setters, copying every field declared here plus
 * the inherited name, birth, gender, ethnicity, number, suffix, provider and hideResident values,
 * which it reads directly from superclass fields. It sets id and the create and update date and
 * user to null instead of copying them, so a copy carries the patient's details without the
 * source's identifier or stamp values.
 */
package org.brinorel.cart.dao.dt;

import com.eldano.qutf.admin.model.patient.IPatientFacilityDocumentIdentifierProvider;
import com.eldano.qutf.admin.model.patient.IPatientFacilitySpecificPatientIdentifierProvider;
import com.eldano.qutf.admin.model.patient.IPatientInterpreterNeededProvider;
import com.eldano.qutf.admin.model.patient.IPatientLifetimeOccupationProvider;
import com.eldano.qutf.admin.model.patient.IPatientMaritalStatusCodeProvider;
import com.eldano.qutf.admin.model.patient.IPatientMedicalRecordNumberProvider;
import com.eldano.qutf.admin.model.patient.IPatientPreferredLanguageProvider;
import com.eldano.qutf.admin.model.patient.IPatientPreferredNameProvider;
import com.eldano.qutf.admin.model.patient.IPatientRoomNumberProvider;
import com.eldano.qutf.admin.model.patient.IPatientStateProvidedPatientIdentifierProvider;
import com.eldano.qutf.admin.model.patient.IPatientUnitProvider;

public class Patient extends com.eldano.qutf.admin.model.patient.impl.Patient implements
        IPatientFacilityDocumentIdentifierProvider,
        IPatientFacilitySpecificPatientIdentifierProvider,
        IPatientInterpreterNeededProvider,
        IPatientLifetimeOccupationProvider,
        IPatientMaritalStatusCodeProvider,
        IPatientMedicalRecordNumberProvider,
        IPatientPreferredLanguageProvider,
        IPatientPreferredNameProvider,
        IPatientRoomNumberProvider,
        IPatientStateProvidedPatientIdentifierProvider,
        IPatientUnitProvider {

    private static final long serialVersionUID = 102575078616643639L;

    /**
     * Every field below is free text stored exactly as passed in, with no trimming, validation or
     * null check on set, and each stays null until set; interpreterNeeded too is kept as text, not
     * parsed into a flag.
     */
    private String interpreterNeeded;
    private String preferredLanguage;
    private String maritalStatusCode;
    private String stateProvidedPatientIdentifier;
    private String facilitySpecificPatientIdentifier;
    private String unit;
    private String facilityDocumentIdentifier;
    private String rsdntProviderId;
    private String medicalRecordNumber;

    private String roomNumber;
    private String preferredName;
    private String lifetimeOccupation;

    /**
     * getInterpreterNeeded
     * 
     * @return the interpreterNeeded
     */
    public String getInterpreterNeeded() {
        return this.interpreterNeeded;
    }

    /**
     * setInterpreterNeeded
     * 
     * @param interpreterNeeded
     *            the interpreterNeeded to set
     */
    public void setInterpreterNeeded(final String interpreterNeeded) {
        // Overwrites any earlier value, including with null; nothing else in the class reacts to
        // the change.
        this.interpreterNeeded = interpreterNeeded;
    }

    /**
     * getPreferredLanguage
     * 
     * @return the preferredLanguage
     */
    public String getPreferredLanguage() {
        return this.preferredLanguage;
    }

    /**
     * setPreferredLanguage
     * 
     * @param preferredLanguage
     *            the preferredLanguage to set
     */
    public void setPreferredLanguage(final String preferredLanguage) {
        this.preferredLanguage = preferredLanguage;
    }

    /**
     * getMaritalStatusCode
     * 
     * @return the maritalStatusCode
     */
    public String getMaritalStatusCode() {
        return this.maritalStatusCode;
    }

    /**
     * setMaritalStatusCode
     * 
     * @param maritalStatusCode
     *            the maritalStatusCode to set
     */
    public void setMaritalStatusCode(final String maritalStatusCode) {
        this.maritalStatusCode = maritalStatusCode;
    }

    /**
     * getStateProvidedPatientIdentifier
     * 
     * @return the stateProvidedPatientIdentifier
     */
    public String getStateProvidedPatientIdentifier() {
        return this.stateProvidedPatientIdentifier;
    }

    /**
     * setStateProvidedPatientIdentifier
     * 
     * @param stateProvidedPatientIdentifier
     *            the stateProvidedPatientIdentifier to set
     */
    public void setStateProvidedPatientIdentifier(final String stateProvidedPatientIdentifier) {
        // Not checked for uniqueness or format here, so two patients may hold the same value.
        this.stateProvidedPatientIdentifier = stateProvidedPatientIdentifier;
    }

    /**
     * getFacilitySpecificPatientIdentifier
     * 
     * @return the facilitySpecificPatientIdentifier
     */
    public String getFacilitySpecificPatientIdentifier() {
        return this.facilitySpecificPatientIdentifier;
    }

    /**
     * setFacilitySpecificPatientIdentifier
     * 
     * @param facilitySpecificPatientIdentifier
     *            the facilitySpecificPatientIdentifier to set
     */
    public void setFacilitySpecificPatientIdentifier(final String facilitySpecificPatientIdentifier) {
        this.facilitySpecificPatientIdentifier = facilitySpecificPatientIdentifier;
    }

    /**
     * getUnit
     * 
     * @return the unit
     */
    public String getUnit() {
        return this.unit;
    }

    /**
     * setUnit
     * 
     * @param unit
     *            the unit to set
     */
    public void setUnit(final String unit) {
        this.unit = unit;
    }

    /**
     * @see com.eldano.qutf.admin.model.patient.IPatientFacilityDocumentIdentifierProvider#getFacilityDocumentIdentifier
     */
    public String getFacilityDocumentIdentifier() {
        return this.facilityDocumentIdentifier;
    }

    public void setFacilityDocumentIdentifier(final String facilityDocumentIdentifier) {
        this.facilityDocumentIdentifier = facilityDocumentIdentifier;
    }

    /**
     * @return the rsdntProviderId
     */
    public String getRsdntProviderId() {
        return this.rsdntProviderId;
    }

    /**
     * @param rsdntProviderId
     *            the rsdntProviderId to set
     */
    public void setRsdntProviderId(final String rsdntProviderId) {
        this.rsdntProviderId = rsdntProviderId;
    }


    /**
     * @return the medicalRecordNumber
     */
    public String getMedicalRecordNumber() {
        return this.medicalRecordNumber;
    }

    /**
     * @param medicalRecordNumber
     *            the medicalRecordNumber to set
     */
    public void setMedicalRecordNumber(final String medicalRecordNumber) {
        this.medicalRecordNumber = medicalRecordNumber;
    }


    /**
     * @return the roomNumber
     */
    public String getRoomNumber() {
        return this.roomNumber;
    }

    /**
     * @param roomNumber
     *            the roomNumber to set
     */
    public void setRoomNumber(final String roomNumber) {
        this.roomNumber = roomNumber;
    }


    /**
     * @return the preferredName
     */
    public String getPreferredName() {
        return this.preferredName;
    }

    /**
     * @param preferredName
     *            the preferredName to set
     */
    public void setPreferredName(final String preferredName) {
        this.preferredName = preferredName;
    }


    /**
     * @return the lifetimeOccupation
     */
    public String getLifetimeOccupation() {
        return this.lifetimeOccupation;
    }


    /**
     * @param lifetimeOccupation
     *            the lifetimeOccupation to set
     */
    public void setLifetimeOccupation(final String lifetimeOccupation) {
        this.lifetimeOccupation = lifetimeOccupation;
    }

    /**
     * Public and returning Object, so any caller can copy a patient but must cast the result back
     * to Patient.
     */
    @Override
    public Object clone() {
        // Starts from a fresh object and fills it only through setters, not super.clone(), so a
        // field later added to this class or its superclass ends up null or default in copies
        // unless a matching setter call is added below.
        Patient newPat = new Patient();
        // The twelve fields declared in this class come first, each passed by reference; Strings
        // are immutable, so the copy cannot change the source's text.
        newPat.setFacilityDocumentIdentifier(facilityDocumentIdentifier);
        newPat.setFacilitySpecificPatientIdentifier(facilitySpecificPatientIdentifier);
        newPat.setInterpreterNeeded(interpreterNeeded);
        newPat.setLifetimeOccupation(lifetimeOccupation);
        newPat.setMaritalStatusCode(maritalStatusCode);
        newPat.setMedicalRecordNumber(medicalRecordNumber);
        newPat.setPreferredLanguage(preferredLanguage);
        newPat.setPreferredName(preferredName);
        newPat.setRoomNumber(roomNumber);
        newPat.setRsdntProviderId(rsdntProviderId);
        newPat.setUnit(unit);
        newPat.setStateProvidedPatientIdentifier(stateProvidedPatientIdentifier);
        // From here on, values come from inherited superclass fields, read directly rather than
        // through getters.
        newPat.setBirthDate(birthDate);
        newPat.setBirthDateSubmitCode(birthDateSubmitCode);
        // Create date and user, id, and update date and user are set to null rather than copied;
        // every other value here matches the source.
        newPat.setCreateDate(null);
        newPat.setCreateUser(null);
        newPat.setEthnicityCode(ethnicityCode);
        newPat.setFirstName(firstName);
        newPat.setGenderCode(genderCode);
        newPat.setHideResident(hideResident);
        newPat.setId(null);
        newPat.setLastName(lastName);
        newPat.setMedicaidNumber(medicaidNumber);
        newPat.setMedicareNumber(medicareNumber);
        newPat.setMiddleInitial(middleInitial);
        newPat.setProvider(provider);
        newPat.setSocialSecurityNumber(socialSecurityNumber);
        newPat.setSuffix(suffix);
        newPat.setUpdateDate(null);
        newPat.setUpdateUser(null);
        // The source object is only read, never changed.
        return newPat;
    }
}
