package com.eldano.qutf.admin.model.patient;

/**
 * A patient that knows the name the resident prefers.
 */
public interface IPatientPreferredNameProvider {

	String getPreferredName();
}
