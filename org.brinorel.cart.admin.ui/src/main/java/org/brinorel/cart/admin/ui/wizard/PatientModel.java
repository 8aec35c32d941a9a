package org.brinorel.cart.admin.ui.wizard;

import com.eldano.qutf.admin.model.patient.IPatient;

/**
 * The resident a wizard acts on and whether the user confirmed the action.
 */
public class PatientModel {

	private IPatient patient;
	/**
	 * Starts false, so the action counts as unconfirmed until setConfirmed(true) is called.
	 */
	private boolean confirmed;

	public IPatient getPatient() {
		return patient;
	}

	public void setPatient(IPatient patient) {
		this.patient = patient;
	}

	public boolean isConfirmed() {
		return confirmed;
	}

	public void setConfirmed(boolean confirmed) {
		this.confirmed = confirmed;
	}
}
