package com.eldano.qutf.admin.model.patient;

/**
 * A patient that knows the medical record number.
 */
public interface IPatientMedicalRecordNumberProvider {

	String getMedicalRecordNumber();
}
