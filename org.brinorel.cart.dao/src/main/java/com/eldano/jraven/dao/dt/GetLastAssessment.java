package com.eldano.jraven.dao.dt;

/**
 * Plain holder of assessment fields kept as strings. The dates are held already formatted, so no
 * parsing happens here.
 */
public class GetLastAssessment {

	private String id;
	private String patientId;
	private String correctionNumber;
	private String formattedTargetDate;
	private String formattedCreateDate;
	private String obra;
	private String pps;
	private String entryDischargeReporting;
	/**
	 * Starts empty rather than null, so callers can append or test its length without a null
	 * check.
	 */
	private String failedField = "";

	public GetLastAssessment() {
	}

	/**
	 * Sets only the three fields this constructor takes; id, patient, correction number and both
	 * dates stay null.
	 */
	public GetLastAssessment(String obra, String pps, String entryDischargeReporting) {
		this.obra = obra;
		this.pps = pps;
		this.entryDischargeReporting = entryDischargeReporting;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the patientId
	 */
	public String getPatientId() {
		return patientId;
	}

	/**
	 * @param patientId
	 *            the patientId to set
	 */
	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	/**
	 * @return the correctionNumber
	 */
	public String getCorrectionNumber() {
		return correctionNumber;
	}

	/**
	 * @param correctionNumber
	 *            the correctionNumber to set
	 */
	public void setCorrectionNumber(String correctionNumber) {
		this.correctionNumber = correctionNumber;
	}

	/**
	 * @return the formattedTargetDate
	 */
	public String getFormattedTargetDate() {
		return formattedTargetDate;
	}

	/**
	 * @param formattedTargetDate
	 *            the formattedTargetDate to set
	 */
	public void setFormattedTargetDate(String formattedTargetDate) {
		this.formattedTargetDate = formattedTargetDate;
	}

	/**
	 * @return the formattedCreateDate
	 */
	public String getFormattedCreateDate() {
		return formattedCreateDate;
	}

	/**
	 * @param formattedCreateDate
	 *            the formattedCreateDate to set
	 */
	public void setFormattedCreateDate(String formattedCreateDate) {
		this.formattedCreateDate = formattedCreateDate;
	}

	/**
	 * @return the obra
	 */
	public String getObra() {
		return obra;
	}

	/**
	 * @param obra
	 *            the obra to set
	 */
	public void setObra(String obra) {
		this.obra = obra;
	}

	/**
	 * @return the pps
	 */
	public String getPps() {
		return pps;
	}

	/**
	 * @param pps
	 *            the pps to set
	 */
	public void setPps(String pps) {
		this.pps = pps;
	}

	/**
	 * @return the entryDischargeReporting
	 */
	public String getEntryDischargeReporting() {
		return entryDischargeReporting;
	}

	/**
	 * @param entryDischargeReporting
	 *            the entryDischargeReporting to set
	 */
	public void setEntryDischargeReporting(String entryDischargeReporting) {
		this.entryDischargeReporting = entryDischargeReporting;
	}

	/**
	 * @return the failedField
	 */
	public String getFailedField() {
		return failedField;
	}

	/**
	 * @param failedField
	 *            the failedField to set
	 */
	public void setFailedField(String failedField) {
		this.failedField = failedField;
	}

}
