package com.eldano.qutf.residentmatch.checker;

import com.eldano.qutf.admin.model.patient.IPatient;

/**
 * The outcome of a resident match: whether a stored resident matched the new one, by which criteria set, and the
 * items that matched.
 */
public class ResidentMatchResult {

	private final IPatient newPatient;

	private final IPatient existingPatient;

	private final int residentMatchNumber;

	/**
	 * Null when nothing matched, as ResidentMatch builds it.
	 */
	private final String residentMatchImportMessage;

	public ResidentMatchResult(IPatient newPatient, IPatient existingPatient, int residentMatchNumber, String residentMatchImportMessage) {
		this.newPatient = newPatient;
		this.existingPatient = existingPatient;
		this.residentMatchNumber = residentMatchNumber;
		this.residentMatchImportMessage = residentMatchImportMessage;
	}

	/**
	 * Only the existing resident decides this; a result with no match has number 0.
	 */
	public boolean isMatched() {
		return existingPatient != null;
	}

	/**
	 * @return the number of the criteria set that matched (1 is the strictest); 0 when none matched
	 */
	public int getResidentMatchNumber() {
		return residentMatchNumber;
	}

	/**
	 * @return the items that matched, e.g. "social security number, last name, first name"
	 */
	public String getResidentMatchImportMessage() {
		return residentMatchImportMessage;
	}

	public IPatient getNewPatient() {
		return newPatient;
	}

	public IPatient getExistingIPatient() {
		return existingPatient;
	}
}
