package com.eldano.qutf.admin.model.patient;

/**
 * A patient that knows the identifier the facility gives the resident.
 */
public interface IPatientFacilitySpecificPatientIdentifierProvider {

	String getFacilitySpecificPatientIdentifier();
}
