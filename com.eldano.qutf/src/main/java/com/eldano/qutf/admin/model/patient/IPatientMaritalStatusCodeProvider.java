package com.eldano.qutf.admin.model.patient;

/**
 * A patient that knows the code of the resident's marital status.
 */
public interface IPatientMaritalStatusCodeProvider {

	String getMaritalStatusCode();
}
