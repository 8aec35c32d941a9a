package org.brinorel.cart.dao.dt;

import java.util.Date;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/** 
 * Light-weight Topic DataTransferObject (DTO)
 */
public class TopicLT implements java.lang.Comparable<TopicLT> {

	private String id;
	private String name;
	private String status;
	private String version;
	private String abstractor;
	private Date exportDate;
	private Date admitDate;
	private Date dischargeDate;
	private Date abstractionDate;
	private Date reabCompleteDate;
	private Patient patient;
	private String correctionNumber;
	private String origId;
	private String topicMeasure;
	private Date targetDate;
	private String recordType;
	private String rowLocked;
	
	public String getCorrectionNumber() {
		return correctionNumber;
	}
	public void setCorrectionNumber(String correctionNumber) {
		this.correctionNumber = correctionNumber;
	}
	
	public String getOrigId() {
		return origId;
	}
	public void setOrigId(String origId) {
		this.origId = origId;
	}
	public Date getReabCompleteDate() {
		return reabCompleteDate;
	}
	public void setReabCompleteDate(Date reabCompleteDate) {
		this.reabCompleteDate = reabCompleteDate;
	}
	public Patient getPatient() {
		return patient;
	}
	public void setPatient(Patient patient) {
		this.patient = patient;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getAbstractor() {
		return abstractor;
	}
	public void setAbstractor(String abstractor) {
		this.abstractor = abstractor;
	}
	public Date getAdmitDate() {
		return admitDate;
	}
	public void setAdmitDate(Date admitDate) {
		this.admitDate = admitDate;
	}
	public Date getDischargeDate() {
		return dischargeDate;
	}
	public void setDischargeDate(Date dischargeDate) {
		this.dischargeDate = dischargeDate;
	}
	public Date getAbstractionDate() {
		return abstractionDate;
	}
	public void setAbstractionDate(Date abstractionDate) {
		this.abstractionDate = abstractionDate;
	}
	public Date getExportDate() {
		return exportDate;
	}
	public void setExportDate(Date exportDate) {
		this.exportDate = exportDate;
	}

	public String getTopicMeasure() {
		return topicMeasure;
	}
	public void setTopicMeasure(String topicMeasure) {
		this.topicMeasure = topicMeasure;
	}
	public Date getTargetDate() {
		return targetDate;
	}
	public void setTargetDate(Date targetDate) {
		this.targetDate = targetDate;
	}
	
	public String getRecordType() {
		return recordType;
	}
	public void setRecordType(String recordType) {
		this.recordType = recordType;
	}
	
	public String getRowLocked() {
		return rowLocked;
	}
	public void setRowLocked(String rowLocked) {
		this.rowLocked = rowLocked;
	}
	
	/**
	 * Patient is compared first, with a null patient ordered before a non-null one, and rhs itself
	 * must not be null.
	 */
	@Override
	public int compareTo(final TopicLT rhs) {
		if (this == rhs)
			return 0;

		int result = 0;

		if(patient != null || rhs.patient != null)
		{
			if (patient == null)
				return -1;
			if (rhs.patient == null)
				return 1;
			// Make sure the patients are the same.
			result = patient.compareTo(rhs.patient);
			if (result != 0)
					return result;
		}
		
	    // CompareToBuilder orders null before non-null, so the remaining fields tolerate nulls on
	    // either side. The order name, targetDate, origId, correctionNumber, status, id sets the
	    // sort priority; the id tells apart assessments that agree on all the others. The name
	    // comparison is case-sensitive, unlike Topic.
	    return new CompareToBuilder()
	    		.append(name, rhs.name)
	    		.append(targetDate, rhs.targetDate)
	    		.append(origId, rhs.origId)
	    		.append(correctionNumber, rhs.correctionNumber)
	    		.append(status, rhs.status)
	    		.append(id, rhs.id)
	    		.toComparison();
	}
	
	/**
	 * Uses the same fields as compareTo and hashCode, so equal objects compare as 0. Keep all
	 * three in step when adding a field.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (obj == null) { return false; }
	    if (obj == this) { return true; }
	    if (obj.getClass() != getClass()) {
	        return false;
	    }
	    
	    final TopicLT rhs = (TopicLT) obj;
	    return new EqualsBuilder()
		        .append(patient, rhs.patient)
		        .append(name, rhs.name)
		        .append(targetDate, rhs.targetDate)
				.append(origId, rhs.origId)
				.append(correctionNumber, rhs.correctionNumber)
				.append(status, rhs.status)
				.append(id, rhs.id)
		        .isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(1249, 9973)
				.append(patient)
				.append(name)
				.append(targetDate)
				.append(origId)
				.append(correctionNumber)
				.append(status)
				.append(id)
				.toHashCode();
	}

	@Override
	public String toString(){
      StringBuilder buffer = new StringBuilder();
      // The hex part is the content hash from hashCode, not identity, so equal TopicLT objects
      // print the same prefix.
      buffer.append(getClass().getName()).append("@").append(Integer.toHexString(hashCode())).append("[");
      buffer.append("name=").append(name);
      buffer.append(", targetDate=").append(targetDate);
      buffer.append(", correctionNumber=").append(correctionNumber);
      buffer.append(", status=").append(status);
      buffer.append(", version=").append(version);
      buffer.append("]");

	  return buffer.toString();
	}
	
}
