package com.eldano.qutf.admin.model.patient;

/**
 * A patient that knows the unit the resident lives in.
 */
public interface IPatientUnitProvider {

	String getUnit();
}
