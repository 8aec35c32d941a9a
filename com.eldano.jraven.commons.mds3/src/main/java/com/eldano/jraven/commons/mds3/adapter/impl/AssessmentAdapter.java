/*
 * Imports MDS 3.0 assessment records, given as maps from item id to value, into persisted Topic
 * entities, and answers questions about stored topics. addAssessment parses the target date,
 * resolves the topic name through getISC (which fills the inherited topicMapping through
 * buildTopicMap and picks a time period through getMDS3TimePeriod), finds the patient, fills the
 * Topic, has sibling adapters build its collections, computes the final status with
 * getLatestStatus and saves it through tDao. Report messages go into the caller's results list,
 * usually followed by an empty string as a separator. The inherited dataSpecDateFormatter is
 * shared, so every parse first sets it non-lenient. The many answer getters take an item id from
 * the ReasonForAssessmentCalculator and read it from either the answers or the assessment
 * determination, chosen by a boolean flag.
 */
package com.eldano.jraven.commons.mds3.adapter.impl;

import com.eldano.jraven.commons.impl.AbstractAssessmentAdapter;
import com.eldano.jraven.commons.mds3.adapter.MDS3AdaptersManager;
import com.eldano.jraven.commons.mds3.i18n.internal.Messages;
import com.eldano.jraven.commons.mds3.topic.AssessmentIsOutOfDateCalculator;
import com.eldano.jraven.commons.mds3.topic.ReasonForAssessmentBuilder;
import com.eldano.jraven.commons.mds3.topic.ReasonForAssessmentCalculator;
import com.eldano.jraven.commons.mds3.topic.ReasonForAssessmentComparatorWithMapAndTopic;
import com.eldano.jraven.topic.state.AssessmentStatus;
import com.eldano.qutf.admin.text.patient.PatientFormat;
import com.eldano.qutf.admin.text.patient.SocialSecurityNumberFormat;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Assert;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.brinorel.cart.CARTPlugin;
import org.brinorel.cart.dao.dt.Measure;
import org.brinorel.cart.dao.dt.Patient;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.cart.resources.ResourcesPlugin;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.hibernate.PersistenceException;
import org.brinorel.qms.hibernate.SearchException;
import org.brinorel.qms.hibernate.dao.Alias;
import org.brinorel.qms.hibernate.dao.CriteriaQuery;
import org.brinorel.qms.hibernate.dao.Order;
import org.brinorel.qms.project.TimePeriod;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.util.LogUtils;
import org.brinorel.qms.util.PerspectiveUtils;
import org.brinorel.qms.util.ProjectUtils;
import org.osgi.framework.Version;

/**
 * AssessmentAdapter is an MDS 3.0-specific adapter for {@link Topic} POJO instances.
 */
public class AssessmentAdapter extends AbstractAssessmentAdapter {

	private static final long serialVersionUID = 8332228599055813737L;

	/**
	 * Loaded once per class from a bundled resource and used by isCorrection(Topic) to map a
	 * topic's version string to a data spec version; an IOException is passed to ExceptionHandler
	 * without rethrowing, leaving the properties empty.
	 */
	private static final Properties specVrsnCd = new Properties();
	static {
		try {
			specVrsnCd.load(ResourcesPlugin.class
					.getResourceAsStream("/JRAVEN/SPEC_VRSN_CD.properties"));
		} catch (IOException e) {
			ExceptionHandler.handleException(e, AssessmentAdapter.class
					.getSimpleName(), false);
		}
	}

	/**
	 * Several methods cast rfac back to ReasonForAssessmentCalculator, so those casts hold because
	 * of the assignment made here.
	 */
	public AssessmentAdapter() {
		rfac = new ReasonForAssessmentCalculator();
		rfaCompare = new ReasonForAssessmentComparatorWithMapAndTopic();
		rfaBuilder = new ReasonForAssessmentBuilder();
		aioodc = new AssessmentIsOutOfDateCalculator();
	}
	
	/**
	 * Only a bad target date aborts with a rethrown exception; a bad A1600 admission date is
	 * reported and the import goes on. A null topic name is reported and nothing is saved. A
	 * missing patient becomes a new SearchException. The topic version comes from the timePeriod
	 * argument, while the name lookup uses the time frame derived from the target date.
	 */
	public void addAssessment(Map<String, String> assessmentData,
			InputStream assessmentEntry, String residentId,
			boolean markExported, boolean doNotDisplayWarnings,
			List<String> results, Boolean haveEditErrors, TimePeriod timePeriod)
			throws Exception {

		// Get the session
		ISession session = SessionManager.newInstance().getSession(
				PerspectiveUtils.getCurrentPerspectiveId());

		// Put the patient's state into the session
		// so the abstraction screen can pull the
		// right DMEs.
		String state = StringUtils.stripToEmpty(assessmentData
				.get("STATE_CD"));
		// A missing STATE_CD is stored as an empty string because of stripToEmpty.
		session.setAttribute("visibleState", state);
		// Need the target date
		Date targetDate = null;
		// Whether the record is an inactivation decides which item holds the target date, both
		// here and in the error message.
		boolean isInactivation = rfac.isInactivation(assessmentData);
		try {
			// Non-lenient parsing rejects out-of-range parts such as a month of 13 instead of
			// rolling them into the next year.
			dataSpecDateFormatter.setLenient(false);
			String strTargetDate = ((ReasonForAssessmentCalculator) rfac)
					.getTargetDateAssessmentValue(assessmentData,
							isInactivation);
			targetDate = dataSpecDateFormatter.parse(strTargetDate);

		} catch (ParseException e) {
			// The message names the item that held the bad date; the exception is rethrown so no
			// topic is created.
			String errMsg = MessageFormat
					.format(
							Messages.dateFormattingParsingError_message,
							e.getMessage(),
							((ReasonForAssessmentCalculator) rfac)
									.getTargetDateItemId(assessmentData,
											isInactivation));
			results.add(errMsg);
			results.add("");
			throw e;
		}

		// The time frame is found from the target date, and getISC builds the topic map from it.
		TimePeriod tp = ProjectUtils.findTimeFrameForDate(targetDate);
		// ISC needs TP
		String topicName = getISC(assessmentData, tp, results);
		// An item subset code that names no assessment is reported, and the record is not added.
		if (topicName == null) {
			results.add(MessageFormat.format(
					"Unable to create assessment: the item subset {0} names no assessment.",
					assessmentData.get("ITM_SBST_CD")));
			results.add("");
			return;
		}

		// Convert admit date before the try catch
		// to take advantage of null checking from
		// downstream.
		Date admitDate = targetDate;
		// A1600 is read only for non-inactivation records whose topic name does not start with
		// "IPA"; otherwise the admission date stays equal to the target date, as it also does when
		// the parse fails.
		if (!isInactivation && !topicName.startsWith("IPA")) {
			try {
				dataSpecDateFormatter.setLenient(false);
				String admitDtStr = StringUtils
						.stripToEmpty((String) assessmentData.get("A1600"));
				admitDate = (Date) dataSpecDateFormatter.parse(admitDtStr);
			} catch (ParseException e) {
				String errMsg = MessageFormat.format(
						Messages.dateFormattingParsingError_message, e
								.getMessage(), "A1600");
				results.add(errMsg);
				results.add("");
			}
		}

		Patient patient = null;
		try {
			// A SearchException is logged and replaced by a new one whose message names the
			// resident id and topic name.
			patient = MDS3AdaptersManager.getPatientAdapter().find(residentId);
		} catch (SearchException e) {
			String errMsg = MessageFormat.format(
					"Unable to find patient id {0}.  Unable to create assessment {1}.",
					residentId, topicName);
			LogUtils.log(errMsg, getClass().getName(), e);
			throw new SearchException(errMsg);
		}

		// The gender warning is added at most once per results list, and only when A0800 is
		// exactly "-" after trimming; status changes for that case happen only for inactivations,
		// in getLatestStatus.
		String importGenderWarningMsg = MessageFormat
				.format(
						Messages.AssessmentAdapter_importGenderDashMsgWarn_report_message,
						AssessmentStatus.EDIT_ERRORS.toString());
		if (!results.contains(importGenderWarningMsg)) {
			if (StringUtils.equals("-", StringUtils
					.stripToEmpty(assessmentData.get("A0800")))) {
				results.add(importGenderWarningMsg);
			}
		}

		Topic topic = new Topic();
		topic.setName(topicName);
		topic.setPatient(patient);
		// IN_USE is a placeholder; the status is replaced near the end with the result of
		// getLatestStatus.
		topic.setStatus(AssessmentStatus.IN_USE.toString());
		topic.setVersion(timePeriod.getVersion().toPlainString());
		topic.setAdmitDate(admitDate);
		topic.setTotalAbstractionTime(0);
		
		// The import date is the only timestamp set here; creation, update and export fields start
		// null.
		topic.setAbstractor(null);
		topic.setCreateDate(null);
		topic.setCreateUser(null);
		topic.setAbstractionDate(null);
		topic.setDischargeDate(null);
		topic.setExportDate(null);
		topic.setImportDate(new Date());
		topic.setUpdateDate(null);
		topic.setUpdateUser(null);

		// The correction number is padded to two characters: missing or blank becomes "00" because
		// stripToNull yields null with length 0, "3" becomes "03", and "12" is kept. isDuplicate
		// applies the same rule, so stored and searched values match.
		String corrNum = StringUtils
				.stripToNull(assessmentData.get("X0800"));
		if (StringUtils.length(corrNum) == 0) {
			corrNum = "00";
		} else if (StringUtils.length(corrNum) == 1) {
			corrNum = "0" + corrNum;
		}
		topic.setCorrectionNumber(corrNum);
		
		topic.setTargetDate(targetDate);

		String itmSubsetCd = StringUtils.stripToNull(assessmentData
				.get("ITM_SBST_CD"));
		// A missing item subset code becomes "Unknown", the same default used by getISC and
		// createMeasureRecord.
		if (itmSubsetCd == null) {
			itmSubsetCd = "Unknown";
		}
		topic.setTopicMeasure(itmSubsetCd);
		topic.setReabCompleteDate(null);
		topic.setMds2RecType(null);

		// The determination, history and answer collections are each built by a collaborator from
		// the same map; the determination and answer builders also receive results.
		topic
				.setAssessmentDetermination(rfaBuilder
						.createAssessmentDeterminationCollection(
								assessmentData, results));

		topic
				.setAssessmentHistory((MDS3AdaptersManager
						.getPatientProviderHistoryAdapter()
						.createAssessmentHistoryCollection(assessmentData)));

		topic.setAnswers(MDS3AdaptersManager.getAnswerAdapter()
				.createAnswerCollection(assessmentData, results));
		topic.setMeasures(createMeasureCollection(assessmentData));

		// Importantly, this is done much later -> at this point.
		topic.setStatus(getLatestStatus(assessmentEntry, assessmentData,
				markExported, doNotDisplayWarnings, results, haveEditErrors)
				.toString());

		// Everything is zipping and flying -> time to create the assessment.
		try {
			// importCount grows only after a successful save; a PersistenceException is logged and
			// rethrown with the patient, topic name and admission date.
			tDao.save(topic);
			importCount++;
		} catch (PersistenceException e) {
			PatientFormat pf = new PatientFormat();
			String errMsg = MessageFormat.format(
					"Unable to create assessment for patient {0} with assessment {1} with the admission date of {2}.",
					pf.format(patient), topicName, admitDate);
			LogUtils.log(errMsg, getClass().getPackage().getName(), e);
			throw new PersistenceException(errMsg);
		}

	}

	/**
	 * Prepares a correction copy: RUGS-calculated items are cleared, then origId points at the
	 * first record of the correction chain. For example, original id 5 with no origId gives origId
	 * 5, and correcting that correction keeps origId 5. Finder record items are cleared before
	 * being repopulated from the original.
	 */
	public void createCorrectionAssessment(Topic correctionTopicPojo,
			Topic originalTopicPojo) {

		AnswerAdapter answerAdapter = MDS3AdaptersManager
				.getAnswerAdapter();

		answerAdapter.clearRUGSCalculatedItems(correctionTopicPojo);

		correctionTopicPojo
				.setOrigId(originalTopicPojo.getOrigId() == null ? originalTopicPojo
						.getId()
						: originalTopicPojo.getOrigId());

		answerAdapter.clearFinderRecordItems(correctionTopicPojo);
		answerAdapter.populateFinderRecordItems(correctionTopicPojo,
				originalTopicPojo, false);
	}

	/**
	 * Overridden for MDS 3.0 as there is a one-to-one relationship between
	 * essential and DMEs.
	 * 
	 * @param assessmentData
	 * @return
	 */
	protected Measure createMeasureRecord(Map<String, String> assessmentData) {
		// One measure per topic, named after the item subset code.
		Measure measure = new Measure();
		String strMeasure = StringUtils.stripToNull(assessmentData
				.get("ITM_SBST_CD"));
		strMeasure = strMeasure != null ? strMeasure : "Unknown";
		measure.setName(strMeasure);
		return measure;
	}

	/**
	 * Resolves the topic name for the item subset code; for version 3.0.0 the
	 * state code prefixed key is tried first.
	 */
	protected String getISC(Map<String, String> assessmentData,
			TimePeriod specTimePeriod, List<String> results)
			throws ParseException {

		// buildTopicMap must run before any lookup so topicMapping holds entries for this time
		// period.
		Assert.isNotNull(specTimePeriod);
		buildTopicMap(specTimePeriod);

		Assert.isNotNull(assessmentData);
		String isc = StringUtils.stripToNull(assessmentData
				.get("ITM_SBST_CD"));
		// Default to "Unknown" in order to show
		// the project perspective nicely
		isc = isc != null ? isc : "Unknown";

		String stateCd = StringUtils.stripToNull(assessmentData
				.get("STATE_CD"));
		stateCd = stateCd != null ? stateCd : "Unknown";

		TimePeriod mdsTimePeriod = null;
		// A ParseException is rethrown because getMDS3TimePeriod has already reported it; any
		// other failure, such as no time frame for the date, falls back to specTimePeriod and is
		// logged and handled without rethrowing.
		try {
			mdsTimePeriod = getMDS3TimePeriod(assessmentData, results);
		} catch (ParseException e) {
			throw e;
		} catch (Exception e) {
			mdsTimePeriod = specTimePeriod;
			LogUtils.log(MessageFormat.format("Error - falling back on {0}.",
					specTimePeriod), getClass().getName());
			ExceptionHandler.handleException(e, getClass().getName(), false);
		}

		String ret = "";
		Version mdsVersion = new Version(mdsTimePeriod.getVersion()
				.toPlainString());
		// Only for version 3.0.0 is a state-prefixed key tried first: state "ST" and subset "AB"
		// try "ST AB", then "AB". Other versions use the plain subset code. Null is returned when
		// no key matches.
		if (mdsVersion.compareTo(new Version(3, 0, 0)) == 0) {
			ret = topicMapping.get(new StringBuilder(stateCd).append(
					" ").append(isc).toString());
			if (ret == null) {
				ret = topicMapping.get(isc);
			}
		} else {
			ret = topicMapping.get(isc);
		}

		return ret;
	}

	/*
	 * This logic is for reconciliation between data-spec released assessments
	 * and release/non-GA/take-down-on-a-whim assessments as well as the
	 * assessments that have survived the history of CART where the topic name
	 * in the database doesn't match the CMS import file.
	 */
	public org.brinorel.qms.topic.Topic getTopicModel(Topic topicPojo)
			throws Exception {

		// Only when the version is above 3.0.0 and the part before the first "-" has a space after
		// its first character, the first two characters are dropped and the rest trimmed: "ST
		// AB-x" becomes "AB-x".
		Version threeDotZeroVersion = new Version(3, 0, 0);
		Version assessmentVersion = new Version(topicPojo.getVersion());
		boolean isGT3dot0 = assessmentVersion.compareTo(threeDotZeroVersion) > 0;

		String rawAssessmentName = topicPojo.getName();

		String[] tmpSplitArray = StringUtils.split(rawAssessmentName, "-");

		String massagedAssessmentName = rawAssessmentName;
		if (StringUtils.indexOf(tmpSplitArray[0], " ") > 0 && isGT3dot0) {
			// Strip the state out of the assessment name
			// because the TimeFrame doesn't allow for
			// the assessment name to have a space in it.
			massagedAssessmentName = StringUtils.stripToEmpty(StringUtils
					.substring(rawAssessmentName, 2, StringUtils
							.length(rawAssessmentName)));
		}

		// Inactivations pass a null target date; other records use the target date read from the
		// topic.
		if (rfac.isInactivation(topicPojo)) {
			return getTopicModel(massagedAssessmentName, null, topicPojo
					.getVersion());
		} else {
			Date targetDate = ((ReasonForAssessmentCalculator) rfac)
					.getTargetDate(topicPojo);
			return getTopicModel(massagedAssessmentName, targetDate, topicPojo
					.getVersion());
		}
	}

	/**
	 * Rebuilds only when the map is empty or has no non-blank entry under the version string. Each
	 * project topic is keyed by the trimmed text before its first "-", so "AB-x" gives key "AB".
	 * Without a "-", indexOf is -1 and StringUtils.substring treats that end as counting from the
	 * end, so "ABC" gives "AB". Later topics overwrite earlier ones with the same key, and nothing
	 * is removed.
	 */
	private void buildTopicMap(TimePeriod specTimePeriod) {

		// Here is the lookup logic for the plain jane assessment type
		// name. This will be assigned to the MNE map which is the
		// basis for comparison.

		String resultFromTopicMapping = StringUtils
				.stripToNull(topicMapping.get(specTimePeriod
						.getVersion().toString()));

		if (topicMapping.isEmpty() || resultFromTopicMapping == null) {

			List<org.brinorel.qms.project.Topic> projectTopics = specTimePeriod
					.getTopic();
			String topicName = null;
			String key = null;
			for (org.brinorel.qms.project.Topic projectTopic : projectTopics) {
				topicName = StringUtils.stripToEmpty(projectTopic.getName());
				key = StringUtils.stripToEmpty(StringUtils.substring(topicName,
						0, StringUtils.indexOf(topicName, "-")));
				topicMapping.put(key, topicName);
			}
		}
	}

	/**
	 * The map is built from the version for the topic's target date only when it is still empty;
	 * the lookup key is the stored name up to its first "-". The no-identifier message is returned
	 * when there is no match.
	 */
	public String getTopicName(String topicDbPk) throws ParseException,
			SearchException {

		Assert.isNotNull(topicDbPk);

		String name = Messages.AssessmentAdapter_noIdentifier_message;

		org.brinorel.cart.dao.dt.Topic t = find(topicDbPk);

		if (topicMapping.isEmpty()) {

			String specVersion = ProjectUtils.getVersion(CARTPlugin.appName(),
					((ReasonForAssessmentCalculator) rfac).getTargetDate(t));

			TimePeriod specTimePeriod = ProjectUtils
					.findTimeFrameForVersion(specVersion);

			buildTopicMap(specTimePeriod);
		}

		name = topicMapping.get(StringUtils.substring(t.getName(), 0,
				StringUtils.indexOf(t.getName(), "-")));
		return name != null ? name : Messages.AssessmentAdapter_noIdentifier_message;
	}

	/**
	 * The target date is always read as if the record were not an inactivation; a blank value
	 * falls back to the current date.
	 */
	public TimePeriod getMDS3TimePeriod(Map<String, String> assessmentData,
			List<String> results) throws Exception {

		Assert.isNotNull(assessmentData);

		String strTargetDate = ((ReasonForAssessmentCalculator) rfac)
				.getTargetDateAssessmentValue(assessmentData, false);

		Date convTD = new Date();
		if (!StringUtils.isBlank(strTargetDate)) {
			try {
				dataSpecDateFormatter.setLenient(false);
				convTD = dataSpecDateFormatter.parse(strTargetDate);
			} catch (ParseException e) {
				String errMsg = MessageFormat.format(
						Messages.dateFormattingParsingError_message,
						e.getMessage(),
						((ReasonForAssessmentCalculator) rfac)
								.getTargetDateItemId(assessmentData, false));
				results.add(errMsg);
				results.add("");
				throw e;
			}

		}

		// The version comes from the date, and the time frame from that version; a missing time
		// frame raises a plain Exception, which getISC handles by falling back.
		String version = ProjectUtils.getVersion(CARTPlugin.appName(), convTD);
		TimePeriod tp = ProjectUtils.findTimeFrameForVersion(version);
		if (tp != null) {
			return tp;
		} else {
			throw new Exception(MessageFormat.format(
					"Could not calculate mds version for the following date: {0}.",convTD));
		}
	}

	/**
	 * Precedence: edit errors win; otherwise EXPORTED if the user marked it exported, else
	 * EXPORT_READY; an out-of-date record without edit errors then becomes OUT_OF_DATE and adds a
	 * report line.
	 */
	protected AssessmentStatus getLatestStatus(InputStream assessmentEntry,
			Map<String, String> assessmentData, boolean userMarkedExported,
			boolean doNotDisplayWarnings, List<String> results,
			boolean haveEditErrors) {

		boolean editErrors = haveEditErrors;

		// If it's an inactivation and the gender is missing - this is
		// definitely an error.
		String genderCd = StringUtils.stripToEmpty(assessmentData
				.get("A0800"));
		if (rfac.isInactivation(assessmentData)) {
			if (StringUtils.equals("-", genderCd)) {
				String fatalErrorsStatusMsg = MessageFormat
						.format(
								Messages.fatalErrorsSettingStatustoX_report_message,
								AssessmentStatus.EDIT_ERRORS.toString());
				// Removing and re-adding the fatal-status message moves it to the end, so it sits
				// directly above the A0800 edit message it belongs to.
				if (!results.isEmpty()) {
					if (results.contains(fatalErrorsStatusMsg)) {
						results.remove(fatalErrorsStatusMsg);
					}
				}
				// Throw the result and edit message in here so the displays are
				// in sync and easier to read.
				results.add(fatalErrorsStatusMsg);
				results.add(MessageFormat.format(
								Messages.AssessmentAdapter_importEdit3676_report_message,
								"A0800", "-"));
				editErrors = true;
			}
		}

		AssessmentStatus status = AssessmentStatus.EXPORT_READY;
		if (editErrors) {
			status = AssessmentStatus.EDIT_ERRORS;
		} else {
			if (userMarkedExported) {
				status = AssessmentStatus.EXPORTED;
			}
		}

		// This is done at the end of the process.
		// No need to process the additional logic for assessments
		// that have errors.
		boolean isGT36Months = aioodc.isOutOfDate(assessmentData);
		// For example, a clean record the user marked exported that aioodc finds out of date ends
		// as OUT_OF_DATE, not EXPORTED.
		if (isGT36Months) {
			if (status != AssessmentStatus.EDIT_ERRORS
					&& status != AssessmentStatus.OUT_OF_DATE) {
				status = AssessmentStatus.OUT_OF_DATE;
				results
						.add(Messages.AssessmentAdapter_importIsOutOfDateAssessment_report_message);
			}
		}

		return status;

	}

	/**
	 * Returns the value of the Entry/Discharge Reporting Answer.
	 * 
	 */
	public String getEntryDischargeReportingAnsValue(Topic topicPojo,
			boolean useSectionXValueInstead) {

		Assert.isNotNull(topicPojo);
		String edAnsValue = "";
		// True reads the answers with the section X item id; false reads the assessment
		// determination with the other item id. The sibling getters below follow the same rule.
		if (useSectionXValueInstead) {
			edAnsValue = topicPojo
					.getAnswerValue(((ReasonForAssessmentCalculator) rfac)
							.getEntryDischargeReportingItemId(useSectionXValueInstead));
		} else {
			edAnsValue = topicPojo
					.getAssessmentDeterminationValue(((ReasonForAssessmentCalculator) rfac)
							.getEntryDischargeReportingItemId(useSectionXValueInstead));
		}
		return edAnsValue;
	}

	/**
	 * Returns the OBRA answer value, using the item id provided by the
	 * ReasonForAssessment class.
	 */
	public String getObraAnsValue(Topic topicPojo,
			boolean useSectionXValueInstead) {

		// The OBRA item id also depends on the flag, so the lookup matches the source that is
		// read.
		Assert.isNotNull(topicPojo);

		String val = "";
		if (useSectionXValueInstead) {
			val = topicPojo
					.getAnswerValue(((ReasonForAssessmentCalculator) rfac)
							.getObraItemId(useSectionXValueInstead));
		} else {
			val = topicPojo
					.getAssessmentDeterminationValue(((ReasonForAssessmentCalculator) rfac)
							.getObraItemId(useSectionXValueInstead));
		}

		return val;
	}

	public String getOmraAnsValue(Topic topicPojo, boolean getFromSectionX) {

		// getFromSectionX plays the same role as the flag in the other getters.
		Assert.isNotNull(topicPojo);
		String omraAnsValue = "";
		if (getFromSectionX) {
			omraAnsValue = topicPojo
					.getAnswerValue(((ReasonForAssessmentCalculator) rfac)
							.getOmraItemId(getFromSectionX));
		} else {
			omraAnsValue = topicPojo
					.getAssessmentDeterminationValue(((ReasonForAssessmentCalculator) rfac)
							.getOmraItemId(getFromSectionX));
		}
		return omraAnsValue;
	}

	public String getPpsAnsValue(Topic topicPojo,
			boolean useSectionXValueInstead) {

		Assert.isNotNull(topicPojo);

		String val = "";
		if (useSectionXValueInstead) {
			val = topicPojo
					.getAnswerValue(((ReasonForAssessmentCalculator) rfac)
							.getPpsItemId(useSectionXValueInstead));
		} else {
			val = topicPojo
					.getAssessmentDeterminationValue(((ReasonForAssessmentCalculator) rfac)
							.getPpsItemId(useSectionXValueInstead));
		}

		return val;
	}

	/**
	 * 
	 * Pull the value of the provider type from the nsc xml. If the value is
	 * blank (hasn't been set yet), check the original value. Delegate to the
	 * ReasonForAssessment class
	 */
	public String getProviderTypeAnsValue(Topic topicPojo,
			boolean useSectionXValueInstead) {

		Assert.isNotNull(topicPojo);

		// Get the item value from the assessment history structure
		// as that's how the data spec represents the nsc xml.
		String val = "";
		// On the non-section-X path the assessment history is read first, and the answers are used
		// only when that value is blank.
		if (useSectionXValueInstead) {
			val = topicPojo.getAnswerValue((((ReasonForAssessmentCalculator) rfac)
					.getProviderTypeItemId(useSectionXValueInstead)));
		} else {
			val = topicPojo
					.getAssessmentHistoryValue(((ReasonForAssessmentCalculator) rfac)
							.getProviderTypeAssessmentHistoryItemId());
			if (StringUtils.isBlank(val)) {
				val = topicPojo
						.getAnswerValue(((ReasonForAssessmentCalculator) rfac)
								.getProviderTypeItemId(useSectionXValueInstead));
			}
		}

		return val;
	}

	/**
	 * Simply forward to the ReasonForAssessment Instance
	 */
	public String getSnfPpsPartADischargeAnsValue(Topic topicPojo,
			boolean useSectionXValueInstead) {

		Assert.isNotNull(topicPojo);

		String val = "";
		if (useSectionXValueInstead) {
			val = topicPojo
					.getAnswerValue(((ReasonForAssessmentCalculator) rfac)
							.getSnfPpsPartADischargeItemId(useSectionXValueInstead));
		} else {
			val = topicPojo
					.getAssessmentDeterminationValue(((ReasonForAssessmentCalculator) rfac)
							.getSnfPpsPartADischargeItemId(useSectionXValueInstead));
		}

		return val;
	}

	public String getStatePaymentAssessmentPurposeAnsValue(Topic topicPojo,
			boolean useFinderRecordItemIdInstead) {

		// Unlike its siblings, this getter has no null assertion on topicPojo.
		String val = "";
		if (useFinderRecordItemIdInstead) {
			val = topicPojo
					.getAnswerValue(((ReasonForAssessmentCalculator) rfac)
							.getStatePaymentAssessmentPurposeItemId(useFinderRecordItemIdInstead));
		} else {
			val = topicPojo
					.getAssessmentDeterminationValue(((ReasonForAssessmentCalculator) rfac)
							.getStatePaymentAssessmentPurposeItemId(useFinderRecordItemIdInstead));
		}

		return val;
	}

	/**
	 * 
	 * Pull the value of the swing bed/aa item from the nsc xml. Delegate to the
	 * ReasonForAssessment class
	 */
	public String getSwingBedAnsValue(Topic topicPojo,
			boolean useSectionXValueInstead) {

		Assert.isNotNull(topicPojo);

		String sbAnsValue = "";
		if (useSectionXValueInstead) {
			sbAnsValue = topicPojo
					.getAnswerValue(((ReasonForAssessmentCalculator) rfac)
							.getSwingBedClinicalChangeItemId(useSectionXValueInstead));
		} else {
			sbAnsValue = topicPojo
					.getAssessmentDeterminationValue(((ReasonForAssessmentCalculator) rfac)
							.getSwingBedClinicalChangeItemId(useSectionXValueInstead));
		}

		return sbAnsValue;
	}

	/**
	 * Get the target date answer value as a display string.
	 * 
	 * @param topicPojo
	 *            The assessment POJO.
	 * @return A String representation of the target date.
	 */
	public String getTargetDateAnsValueAsDisplayStr(Topic topicPojo,
			boolean useFinderRecordValueInstead) {

		// The entry/discharge value chooses the date item, and the flag is used for both reads so
		// they come from the same source; an empty item id is passed on when no rule matches.
		String targetDateAnsAsDisplayStr = "";
		String edrAnsValue = getEntryDischargeReportingAnsValue(topicPojo,
				useFinderRecordValueInstead);

		String targetDateItemId = getTargetDateItemId(edrAnsValue, topicPojo,
				useFinderRecordValueInstead);
		if (useFinderRecordValueInstead) {
			targetDateAnsAsDisplayStr = topicPojo
					.getAnswerValue(targetDateItemId);
		} else {
			targetDateAnsAsDisplayStr = topicPojo
					.getAssessmentDeterminationValue(targetDateItemId);
		}

		return targetDateAnsAsDisplayStr;
	}

	public String getTargetDateItemId(String entryDischargeReportingValue,
			Topic topicPojo, boolean useSectionXValueInstead) {
		String targetDateItemId = "";
		boolean isOSA = ((ReasonForAssessmentCalculator) rfac)
				.isOSA(topicPojo);
		// "01" maps to X0700C or A1600; "10", "11" and "12" to X0700B or A2000; "99" or an OSA
		// topic to X0700A or A2300; anything else to "". Because "01" is tested first, an OSA
		// topic with "01" gets the entry date item.
		if (useSectionXValueInstead) {
			if ("01".equals(entryDischargeReportingValue)) {
				targetDateItemId = "X0700C";
			} else if ("10".equals(entryDischargeReportingValue)
					|| "11".equals(entryDischargeReportingValue)
					|| "12".equals(entryDischargeReportingValue)) {
				targetDateItemId = "X0700B";
			} else if ("99".equals(entryDischargeReportingValue) || isOSA) {
				targetDateItemId = "X0700A";
			}
		} else {
			if ("01".equals(entryDischargeReportingValue)) {
				targetDateItemId = "A1600";
			} else if ("10".equals(entryDischargeReportingValue)
					|| "11".equals(entryDischargeReportingValue)
					|| "12".equals(entryDischargeReportingValue)) {
				targetDateItemId = "A2000";
			} else if ("99".equals(entryDischargeReportingValue) || isOSA) {
				targetDateItemId = "A2300";
			}
		}
		return targetDateItemId;
	}

	public boolean isCorrection(Map<String, String> assessmentData) {
		Assert.isNotNull(assessmentData);
		// An empty SPEC_VRSN_CD parses as version 0.0.0 and so falls to the X0100 branch; a
		// malformed value makes the Version constructor throw IllegalArgumentException.
		Version xmlSpecVersionCd = new Version(StringUtils
				.stripToEmpty(assessmentData.get("SPEC_VRSN_CD")));

		Version a0050ActiveVersion = new Version(1, 10, 0);
		// From data spec 1.10.0 on, A0050 holds the transaction type; earlier specs use X0100. A
		// value of "2" marks a correction.
		if (xmlSpecVersionCd.compareTo(a0050ActiveVersion) >= 0) {
			if (StringUtils.equals("2", StringUtils
							.stripToEmpty(assessmentData.get("A0050")))) {
				return true;
			}
		} else {
			if (StringUtils.equals("2", StringUtils.stripToEmpty(assessmentData
									.get("X0100")))) {
				return true;
			}
		}

		return false;
	}

	public boolean isCorrection(Topic topicPojo) {

		Assert.isNotNull(topicPojo);
		Version transactionTypePivotPoint = new Version(1, 10, 0);
		// The data spec version comes from the loaded properties, keyed by the topic version; the
		// same 1.10.0 pivot then picks the item.
		Version topicPojoDataSpecVersion = new Version(specVrsnCd
				.getProperty(topicPojo.getVersion()));
		if (topicPojoDataSpecVersion.compareTo(transactionTypePivotPoint) >= 0) {
			if (StringUtils.equals("2", topicPojo.getAnswerValue("A0050")))
				return true;
		} else {
			if (StringUtils.equals("2", topicPojo.getAnswerValue("X0100")))
				return true;
		}
		return false;
	}

	public boolean isDuplicate(Map<String,String> assessmentData, String patientID,
			List<String> results, TimePeriod timePeriod) throws ParseException {

		// We have a discrete convention of default correction number therefore
		// we
		// can be very case sensitive in our search.
		boolean isDuplicate = false;
		// Same two-character padding as in addAssessment, so the search matches stored correction
		// numbers.
		String xmlX0800 = StringUtils.stripToNull(assessmentData.get("X0800"));
		if (StringUtils.length(xmlX0800) == 0) {
			xmlX0800 = "00";
		} else if (StringUtils.length(xmlX0800) == 1) {
			xmlX0800 = "0" + xmlX0800;
		}
		
		String topicName = getISC(assessmentData, timePeriod, results);

		boolean isInactivation = rfac.isInactivation(assessmentData);
		String thisTargetDate = ((ReasonForAssessmentCalculator) rfac)
				.getTargetDateAssessmentValue(assessmentData, isInactivation);

		// Candidates share patient, topic name, target date and correction number, ordered by
		// correction number descending; an unparseable target date throws ParseException from
		// parseObject.
		CriteriaQuery q = new CriteriaQuery();
		q.add(new Alias[] { new Alias("patient", "pat") });
		q.add((new Criterion[] { Restrictions.eq("pat.id", patientID) }));
		q.add((new Criterion[] { Restrictions.eq("name", topicName) }));
		dataSpecDateFormatter.setLenient(false);
		q
				.add((new Criterion[] { Restrictions.eq("targetDate",
						dataSpecDateFormatter.parseObject(thisTargetDate)) }));
		q.add((new Criterion[] { Restrictions.eq("correctionNumber",
				xmlX0800) }));
		q.add((new Order[] { Order.dec("correctionNumber") }));

		List<Topic> topics = Collections.emptyList();

		try {
			// If the search throws SearchException, the list stays empty and the record is not
			// treated as a duplicate.
			topics = tDao.find(q);
		} catch (SearchException e) {
		}

		if (topics != null && !topics.isEmpty()) {

			// The comparator makes the final decision, and the first match ends the loop.
			for (Topic topicPojo : topics) {
				isDuplicate = rfaCompare.compare(assessmentData, topicPojo) == 0;
				if (isDuplicate) {
					break;
				}
			}

			if (isDuplicate) {
				// The report names the topic, the first and last name from A0500A and A0500C, and
				// A0600A formatted as a social security number.
				String fName = StringUtils.stripToEmpty(assessmentData.get("A0500A"));
				String lName = StringUtils.stripToEmpty(assessmentData.get("A0500C"));

				SocialSecurityNumberFormat ssnf = new SocialSecurityNumberFormat();
				String ssn = ssnf.format(StringUtils
						.stripToEmpty(assessmentData.get("A0600A")));

				results
						.add(MessageFormat
										.format(Messages.AssessmentAdapter_importIsDuplicateAssessment_report_message,
												topicName,fName, lName, ssn));
				results.add("");
			}

			return isDuplicate;
		}
		return isDuplicate;
	}
}
