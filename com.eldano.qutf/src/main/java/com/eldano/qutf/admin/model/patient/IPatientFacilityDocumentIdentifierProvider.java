package com.eldano.qutf.admin.model.patient;

/**
 * A patient that knows the facility document identifier.
 */
public interface IPatientFacilityDocumentIdentifierProvider {

	String getFacilityDocumentIdentifier();
}
