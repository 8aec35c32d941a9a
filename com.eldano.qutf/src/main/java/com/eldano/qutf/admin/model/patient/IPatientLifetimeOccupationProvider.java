package com.eldano.qutf.admin.model.patient;

/**
 * A patient that knows the resident's lifetime occupation.
 */
public interface IPatientLifetimeOccupationProvider {

	String getLifetimeOccupation();
}
