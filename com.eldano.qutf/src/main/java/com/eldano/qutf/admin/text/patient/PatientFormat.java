package com.eldano.qutf.admin.text.patient;

import com.eldano.qutf.admin.model.patient.IPatient;

/**
 * Shows a resident by name.
 */
public class PatientFormat {

	/**
	 * @param patient the resident
	 * @return "last, first middle"; empty for none
	 */
	public String format(IPatient patient) {
		// No resident gives an empty text rather than null.
		return patient == null ? "" : patient.getFullName(); //$NON-NLS-1$
	}
}
