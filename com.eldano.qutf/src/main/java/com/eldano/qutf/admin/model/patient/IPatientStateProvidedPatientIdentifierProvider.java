package com.eldano.qutf.admin.model.patient;

/**
 * A patient that knows the identifier the state gives the resident.
 */
public interface IPatientStateProvidedPatientIdentifierProvider {

	String getStateProvidedPatientIdentifier();
}
