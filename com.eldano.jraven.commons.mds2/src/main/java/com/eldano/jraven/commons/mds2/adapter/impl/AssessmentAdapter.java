/*
 * Turns one assessment, given as a map of item codes to values, into a Topic that is linked to an
 * existing patient, and saves it. It also classifies incoming or stored assessments by record type
 * and swing-bed flag. addAssessment calls getISC first, which names the type and also writes
 * "topic_measure" back into the map. It then reads dates, the correction number, answers and
 * measures from the map, and asks getLatestStatus to validate the record before saving. Validation
 * uses the record text, line number and facility state code held in fields, so the setters must
 * run first; dispose clears them afterwards.
 */
package com.eldano.jraven.commons.mds2.adapter.impl;

import com.eldano.jraven.commons.impl.AbstractAssessmentAdapter;
import com.eldano.jraven.commons.mds2.Messages;
import com.eldano.jraven.commons.mds2.adapter.AssessmentEnum;
import com.eldano.jraven.commons.mds2.adapter.MDS2AdaptersManager;
import com.eldano.jraven.commons.mds2.topic.ReasonForAssessmentBuilder;
import com.eldano.jraven.commons.mds2.topic.ReasonForAssessmentCalculator;
import com.eldano.jraven.commons.mds2.topic.ReasonForAssessmentComparatorWithMapAndTopic;
import com.eldano.jraven.commons.mds2.vut.DataSpecFactory;
import com.eldano.jraven.commons.mds2.vut.SpecCollections;
import com.eldano.jraven.topic.state.AssessmentStatus;
import com.eldano.qutf.admin.text.patient.PatientFormat;

import java.io.InputStream;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Assert;
import org.hibernate.criterion.Restrictions;
import org.brinorel.cart.dao.dt.Answer;
import org.brinorel.cart.dao.dt.Measure;
import org.brinorel.cart.dao.dt.Patient;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.hibernate.PersistenceException;
import org.brinorel.qms.hibernate.SearchException;
import org.brinorel.qms.hibernate.dao.Alias;
import org.brinorel.qms.hibernate.dao.CriteriaQuery;
import org.brinorel.qms.hibernate.dao.Order;
import org.brinorel.qms.project.TimePeriod;
import org.brinorel.qms.util.LogUtils;

public class AssessmentAdapter extends AbstractAssessmentAdapter {

	private static final long serialVersionUID = 9032001844110365023L;

	/**
	 * Line number of the record being imported, passed to validation; -1 means not set, and
	 * dispose restores that value.
	 */
	private int asmtLineNumber= -1;
	/**
	 * Raw text of the record being imported, validated by getLatestStatus; set through setAmstStr.
	 */
	private String amstStr= null;
	private String facStCd= null;
	
	/**
	 * Fills the inherited calculator, comparator and builder. Later methods cast rfac to
	 * ReasonForAssessmentCalculator, and that cast only holds because of this assignment.
	 */
	public AssessmentAdapter() {
		rfac= new ReasonForAssessmentCalculator();
		rfaCompare= new ReasonForAssessmentComparatorWithMapAndTopic();
		rfaBuilder= new ReasonForAssessmentBuilder();
	}
	
	public void addAssessment(
                          Map<String, String> assessmentData, 
                          InputStream bogusInputStream, 
		                  String residentId, 
		                  boolean markExported, 
		                  boolean doNotDisplayWarnings, 
		                  List<String> results,
		                  Boolean haveEditErrors,
		                  TimePeriod timePeriod
	                     ) 
                         throws Exception { 
		
		// The Boolean haveEditErrors is unboxed when it is passed to getLatestStatus, so a null
		// here would otherwise surface later as a NullPointerException.
		Assert.isNotNull(assessmentData);
		Assert.isNotNull(residentId);
		Assert.isNotNull(results);
		Assert.isNotNull(haveEditErrors);
		Assert.isNotNull(timePeriod);
		
		// Must run before "topic_measure" is read below, because getISC stores that key into
		// assessmentData as a side effect.
		String topicName= this.getISC(assessmentData, timePeriod, results);
		
		// The admission or reentry date sits under a different item code depending on swing-bed
		// status and on whether the record is a reentry. For example, a non-swing-bed
		// REENTRY_TRACKING reads "A4A" and an SB_REENTRY reads "16"; other types read "AB1" or
		// "13".
		String qcode= "";
		boolean isSwingBed= rfac.isSwingBed(assessmentData);
		
		if(!isSwingBed) {
			qcode= "AB1";
			if(StringUtils.equalsIgnoreCase(topicName, AssessmentEnum.REENTRY_TRACKING.getDescription())) {
				qcode= "A4A";
			}
		} else {
			qcode= "13";
			if(StringUtils.equalsIgnoreCase(topicName, AssessmentEnum.SB_REENTRY.getDescription())) {
				qcode= "16";
			}
		}
		String strAdmitReentryDt= StringUtils.stripToEmpty(assessmentData.get(qcode));
		Date admitReentryDt= null;
		// A blank or malformed date is reported through ExceptionHandler without stopping the
		// import, so the saved topic keeps a null admit date.
		try {
			admitReentryDt= dataSpecDateFormatter.parse(strAdmitReentryDt);
		} catch (ParseException e) {
			ExceptionHandler.handleException(e, this.getClass().getName(), false);
		}

	
		Date targetDt= rfac.getTargetDate(assessmentData);
		
		// The correction number comes from "AT1" for non-swing-bed records and "10b" for swing-bed
		// ones. A missing or whitespace-only value becomes "00", so "  " saves as "00" and " 02 "
		// saves as "02".
		qcode= "10b";
		if(!isSwingBed) {
			qcode= "AT1";
		}
		String correctionNumber= StringUtils.stripToNull(assessmentData.get(qcode))==null? "00":
                                 StringUtils.stripToNull(assessmentData.get(qcode));

		// A missing patient is logged and rethrown with the patient id and topic name, so no topic
		// is built.
		Patient patientPojo= null;
		try {
			patientPojo= MDS2AdaptersManager.getPatientAdapter().find(residentId);
		} catch (SearchException s){
			String errMsg= MessageFormat.format("Unable to find patient id {0}.  Unable to create assessment {1}.", 
					                             residentId, topicName);
			LogUtils.log(errMsg, this.getClass().getName(), s);
			throw new SearchException(errMsg);
		}
        Topic topicPojo= new Topic();
		topicPojo.setName(topicName);
		topicPojo.setPatient(patientPojo);
		// This status is provisional; it is replaced below once getLatestStatus has validated the
		// record.
		topicPojo.setStatus(AssessmentStatus.IN_USE.toString());
		topicPojo.setVersion(timePeriod.getVersion().toPlainString()); // assessment version

		topicPojo.setAdmitDate(admitReentryDt);
		
		topicPojo.setTotalAbstractionTime(0);
		topicPojo.setAbstractor(null);
		topicPojo.setCreateDate(null);
		topicPojo.setCreateUser(null);
		topicPojo.setAbstractionDate(null);

		topicPojo.setMds2RecType(((ReasonForAssessmentCalculator)rfac).getRecordType(assessmentData));
		topicPojo.setImportDate(new Date());
		topicPojo.setCorrectionNumber(correctionNumber);
		topicPojo.setTargetDate(targetDt);
		topicPojo.setTopicMeasure(StringUtils.stripToEmpty(assessmentData.get("topic_measure")));
		topicPojo.setReabCompleteDate(null);
		topicPojo.setAssessmentDetermination(rfaBuilder.createAssessmentDeterminationCollection(assessmentData, results));

		// Answers are attached only when the answer adapter returns a collection; on null,
		// setAnswers is skipped.
		Set<Answer> answerCol=null;
		answerCol = MDS2AdaptersManager.getAnswerAdapter().createAnswerCollection(assessmentData,results);
		if (answerCol!=null){
			topicPojo.setAnswers(answerCol);
		}
		
		topicPojo.setMeasures(this.createMeasureCollection(assessmentData));
		// Runs after answers and measures are attached; the result depends on validation and on
		// the export flag, as set out in getLatestStatus.
		topicPojo.setStatus(getLatestStatus(bogusInputStream,
                                                           assessmentData, 
                                                           markExported, 
                                                           doNotDisplayWarnings, 
                                                           results,
                                                           haveEditErrors).toString());
		

		// importCount counts only successful saves. A PersistenceException is logged and reported
		// in results, followed by a blank line, and the method then returns normally.
		try {
			tDao.save(topicPojo);
			importCount++;
		} catch (PersistenceException e) {
			PatientFormat pf= new PatientFormat();
			String errMsg= MessageFormat.format("Unable to create assessment for patient {0} with assessment {1} with the admission date of {2}.", 
					                             pf.format(patientPojo), topicName, admitReentryDt);
			LogUtils.log(errMsg, this.getClass().getPackage().getName(), e);
			results.add(errMsg);
			results.add("");	//add blank line
		}
	}

	/**
	 * Builds a single Measure named by the same record-type rule that getISC stores as
	 * "topic_measure".
	 */
	protected Measure createMeasureRecord(Map<String, String> assessmentData) {
		Measure measurePojo= new Measure();
		measurePojo.setName(getMeasureRule(assessmentData));
		return measurePojo;
	}
	
	/**
	 * Resets the per-record fields to their initial values before the inherited cleanup, so a
	 * reused adapter does not validate against the previous record's text.
	 */
	public void dispose() {
		this.amstStr= null;
		this.asmtLineNumber= -1;
		this.facStCd= null;
		
		super.dispose();
	}
	
	/**
	 * Derives the target date from the stored topic and delegates to the inherited lookup by name,
	 * date and version.
	 */
	public org.brinorel.qms.topic.Topic getTopicModel(org.brinorel.cart.dao.dt.Topic topicPojo) 
	                       throws Exception   {
		
		Date targetDate= rfac.getTargetDate(topicPojo);
		return this.getTopicModel(topicPojo.getName(), targetDate, topicPojo.getVersion());
		
	}
	
	/**
	 * Reads swing-bed status from the stored patient's provider, where provider type "2" counts as
	 * swing bed, and maps the stored record type to a name through getISCName.
	 */
	public String getTopicName(String topicDbPk) 
                        throws ParseException, 
                               SearchException {
		
		Assert.isNotNull(topicDbPk);
		
		org.brinorel.cart.dao.dt.Topic t= this.find(topicDbPk);
		Provider currentProvider= (Provider)t.getPatient().getProvider();
		boolean isSwingBed= StringUtils.equals("2", currentProvider.getProviderType());
		String recordType= t.getMds2RecType();
		String iscName= this.getISCName(isSwingBed, recordType);
		return iscName;
	}
	
	/**
	 * Besides returning the type name, writes the measure abbreviation into assessmentData under
	 * "topic_measure", so the caller's map is changed.
	 */
	public String getISC(Map<String, String> assessmentData, 
			                   TimePeriod specTimePeriod, 
			                   List<String> results) 
	         throws ParseException {
		
		boolean isSwingBed= rfac.isSwingBed(assessmentData);
		String recordType= ((ReasonForAssessmentCalculator)rfac).getRecordType(assessmentData);
		
		String iscName= this.getISCName(isSwingBed, recordType);
		assessmentData.put("topic_measure", getMeasureRule(assessmentData));
		return iscName;
	}
	
	/**
	 * Maps the record type to a type name, ignoring case; any type not listed, including null,
	 * falls back to FULL_ASSESSMENT. For example, "ym" gives FULL_ASSESSMENT, or
	 * SB_FULL_ASSESSMENT when isSwingBed is true. "OM" gives MEDICARE_PPS_ASSESSMENT, and "X"
	 * gives INACTIVATION or SB_INACTIVATION.
	 */
	private String getISCName(boolean isSwingBed, String recordType) {
		String iscName= AssessmentEnum.FULL_ASSESSMENT.getDescription();
		if(StringUtils.equalsIgnoreCase("S", recordType)
				|| StringUtils.equalsIgnoreCase("A", recordType)
				|| StringUtils.equalsIgnoreCase("AM", recordType)
				|| StringUtils.equalsIgnoreCase("AO", recordType)
				|| StringUtils.equalsIgnoreCase("Y", recordType)
				|| StringUtils.equalsIgnoreCase("YM", recordType)
				|| StringUtils.equalsIgnoreCase("YO", recordType)) {
			if(isSwingBed) {
				iscName= AssessmentEnum.SB_FULL_ASSESSMENT.getDescription();
			}
		} else if(StringUtils.equalsIgnoreCase("Q", recordType)
			    || StringUtils.equalsIgnoreCase("QO", recordType)) {
			iscName= AssessmentEnum.QUARTERLY_ASSESSMENT.getDescription();
		} else if(StringUtils.equalsIgnoreCase("QM", recordType)
		        || StringUtils.equalsIgnoreCase("OM", recordType)) {
			iscName= AssessmentEnum.MEDICARE_PPS_ASSESSMENT.getDescription();
		} else if(StringUtils.equalsIgnoreCase("D", recordType)) {
			if(isSwingBed) {
				iscName= AssessmentEnum.SB_DISCHARGE.getDescription();
			} else {
				iscName= AssessmentEnum.DISCHARGE_TRACKING.getDescription();
			}
		} else if(StringUtils.equalsIgnoreCase("R", recordType)) {
			if(isSwingBed) {
				iscName= AssessmentEnum.SB_REENTRY.getDescription();
			} else {
				iscName= AssessmentEnum.REENTRY_TRACKING.getDescription();
			}
		} else if(StringUtils.equalsIgnoreCase("X", recordType)) {
			if(isSwingBed) {
				iscName= AssessmentEnum.SB_INACTIVATION.getDescription();
			} else {
				iscName= AssessmentEnum.INACTIVATION.getDescription();
			}
		}
		return iscName;
	}

	/**
	 * Mirrors getISCName but returns abbreviations, with one difference: "D" yields the
	 * DISCHARGE_TRACKING abbreviation whether or not the record is swing bed.
	 */
	protected String getMeasureRule(Map<String, String> assessmentData) {
		boolean isSwingBed= rfac.isSwingBed(assessmentData);
		String recordType= ((ReasonForAssessmentCalculator)rfac).getRecordType(assessmentData);
		String value= AssessmentEnum.FULL_ASSESSMENT.getAbbreviation();
		
		if(StringUtils.equalsIgnoreCase("S", recordType)
				|| StringUtils.equalsIgnoreCase("A", recordType)
				|| StringUtils.equalsIgnoreCase("AM", recordType)
				|| StringUtils.equalsIgnoreCase("AO", recordType)
				|| StringUtils.equalsIgnoreCase("Y", recordType)
				|| StringUtils.equalsIgnoreCase("YM", recordType)
				|| StringUtils.equalsIgnoreCase("YO", recordType)) {
			if(isSwingBed) {
				value= AssessmentEnum.SB_FULL_ASSESSMENT.getAbbreviation();
			}
		} else if(StringUtils.equalsIgnoreCase("Q", recordType)
			    || StringUtils.equalsIgnoreCase("QO", recordType)) {
			value= AssessmentEnum.QUARTERLY_ASSESSMENT.getAbbreviation();
		} else if(StringUtils.equalsIgnoreCase("QM", recordType)
		        || StringUtils.equalsIgnoreCase("OM", recordType)) {
			value= AssessmentEnum.MEDICARE_PPS_ASSESSMENT.getAbbreviation();
		} else if(StringUtils.equalsIgnoreCase("D", recordType)) {
			value= AssessmentEnum.DISCHARGE_TRACKING.getAbbreviation();
		} else if(StringUtils.equalsIgnoreCase("R", recordType)) {
			if(isSwingBed) {
				value= AssessmentEnum.SB_REENTRY.getAbbreviation();
			} else {
				value= AssessmentEnum.REENTRY_TRACKING.getAbbreviation();
			}
		} else if(StringUtils.equalsIgnoreCase("X", recordType)) {
			if(isSwingBed) {
				value= AssessmentEnum.SB_INACTIVATION.getAbbreviation();
			} else {
				value= AssessmentEnum.INACTIVATION.getAbbreviation();
			}
		}
		return value;
	}
	
	/**
	 * Validates the record held in the fields against the shared spec collection; validation
	 * messages go to vutResults, not to results.
	 */
	protected AssessmentStatus getLatestStatus(InputStream assessmentFile, 
			                                        Map<String, String> assessmentData, 
			                                        boolean userMarkedExported, 
			                                        boolean doNotDisplayWarnings, 
			                                        List<String> results,
			                                        boolean haveEditErrors) {
		// get the patient full name
		//
		String fname= MDS2AdaptersManager.getPatientAdapter().getFirstName(assessmentData);
		String lname= MDS2AdaptersManager.getPatientAdapter().getLastName(assessmentData);
		String midInit= MDS2AdaptersManager.getPatientAdapter().getMiddleName(assessmentData);
		String patFullname= MessageFormat.format("{0}, {1} {2}", lname, fname, midInit);
		
		// get the common mds2 data spec collection and validate the assessment that 
		// was saved. 
		SpecCollections mds2SpecCol= DataSpecFactory.getDataSpecCollections();
		List<String> vutResults= new ArrayList<>();
		
		// appendEW fills markCompleted and returns whether fatal errors were found, and that
		// return value decides EDIT_ERRORS.
		boolean fatalErrors= haveEditErrors;
		List<String> markCompleted= new ArrayList<>();
		fatalErrors= mds2SpecCol.appendEW(this.amstStr, 
				                               this.asmtLineNumber, 
				                               this.facStCd, 
				                               patFullname, 
				                               doNotDisplayWarnings,
                                               Boolean.FALSE, 
                                               markCompleted, 
                                               vutResults);
		
		// fatal errors take precedent over everything else
		//
		AssessmentStatus status= AssessmentStatus.EXPORT_READY;
		if(markCompleted.isEmpty()) {
			if(fatalErrors) {
			   status= AssessmentStatus.EDIT_ERRORS;
			} else if(userMarkedExported) {
				status= AssessmentStatus.EXPORTED;
			} 
		} else {
			status= AssessmentStatus.COMPLETE2;
			if(fatalErrors) {
			   status= AssessmentStatus.EDIT_ERRORS;
			} else if(userMarkedExported) {
			   status= AssessmentStatus.EXPORTED;
			} 
		}
		return status;
	}
	
	/**
	 * Returns true when item "AT2" is absent or blank.
	 */
	public boolean isCorrection(Map<String,String> assessmentData) {
		Assert.isNotNull(assessmentData);
		String ansValue= StringUtils.stripToEmpty(assessmentData.get("AT2"));
		return StringUtils.isBlank(ansValue);
	}
	
	/**
	 * Applies the same test as the map overload, reading "AT2" from the stored topic's answers.
	 */
	public boolean isCorrection(org.brinorel.cart.dao.dt.Topic topicPojo) {
		Assert.isNotNull(topicPojo);
		String ansValue= StringUtils.stripToEmpty(topicPojo.getAnswerValue("AT2"));
		return StringUtils.isBlank(ansValue);
	}
	
	/**
	 * Returns true at the first stored topic that the comparator rates equal. Before returning, it
	 * adds a message naming the type and resident to results, followed by a blank line.
	 */
	public boolean isDuplicate(Map<String, String> assessmentData, 
			                        String patientID, 
                                    List<String> results, 
			                        TimePeriod timePeriod) 
	         throws ParseException {
		
		boolean isDuplicate= false;
		boolean isSwingBed= rfac.isSwingBed(assessmentData);
		
		
		// Defaults to "00" the same way addAssessment does, so the query matches the correction
		// number topics were saved with.
		String flatCorrectionNumber= "00";
		if(!isSwingBed) {
			flatCorrectionNumber= StringUtils.stripToNull(assessmentData.get("AT1"));
			flatCorrectionNumber= flatCorrectionNumber==null? "00":flatCorrectionNumber;
		} else {
			flatCorrectionNumber= StringUtils.stripToNull(assessmentData.get("10b"));
			flatCorrectionNumber= flatCorrectionNumber==null? "00":flatCorrectionNumber;
		}
		// This call also writes "topic_measure" into assessmentData.
		String topicName= getISC(assessmentData, null, null);

		// look up stored assessments of the same patient, type, target date and correction number
		CriteriaQuery q= new CriteriaQuery();
		q.add(new Alias("patient", "pat"));
		q.add(Restrictions.eq("pat.id", patientID));
		q.add(Restrictions.eq("name", topicName));
		q.add(Restrictions.eq("targetDate", rfac.getTargetDate(assessmentData)));
		q.add(Restrictions.eq("correctionNumber", flatCorrectionNumber));
		q.add(Order.dec("correctionNumber"));

		// A failed search leaves the list empty, so the assessment is treated as not a duplicate.
		List<org.brinorel.cart.dao.dt.Topic> topics= Collections.emptyList();
		try {
			topics= tDao.find(q);
		} catch (SearchException e) {
			// do nothing
		}

		String fname= MDS2AdaptersManager.getPatientAdapter().getFirstName(assessmentData);
		String lname= MDS2AdaptersManager.getPatientAdapter().getLastName(assessmentData);
		String ssn= MDS2AdaptersManager.getPatientAdapter().getSocialSecurityNumber(assessmentData);
		for(Topic topicItem: topics) {
			isDuplicate= rfaCompare.compare(assessmentData, topicItem)==0;
			if(isDuplicate) {
				results.add(MessageFormat.format(Messages.getString("AssessmentAdapter.ImportIsDuplicateAssessment.message"), topicName, fname, lname, ssn));
				results.add("");	//add blank line
				break;
			}
		}
		return isDuplicate;
	}
	
	public int getAsmtLineNumber() {
		return asmtLineNumber;
	}

	public void setAsmtLineNumber(int asmtLineNumber) {
		this.asmtLineNumber = asmtLineNumber;
	}

	public void setAmstStr(String amstStr) {
		this.amstStr = amstStr;
	}

	public String getFacStCd() {
		return facStCd;
	}

	public void setFacStCd(String facStCd) {
		this.facStCd = facStCd;
	}
}
