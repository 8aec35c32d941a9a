package com.eldano.jraven.commons.mds3.adapter.impl;

import com.eldano.jraven.commons.impl.AbstractPatientAdapter;
import com.eldano.jraven.commons.mds3.Messages;
import com.eldano.jraven.commons.mds3.adapter.MDS3AdaptersManager;
import com.eldano.jraven.topic.state.AssessmentStatus;
import com.eldano.qutf.admin.model.patient.IPatient;
import com.eldano.qutf.residentmatch.checker.ResidentMatch;
import com.eldano.qutf.residentmatch.checker.ResidentMatchResult;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Assert;
import org.brinorel.cart.dao.PatientDAO;
import org.brinorel.cart.dao.ProviderDAO;
import org.brinorel.cart.dao.dt.Patient;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.qms.hibernate.HibernateException;
import org.brinorel.qms.hibernate.PersistenceException;
import org.brinorel.qms.hibernate.SearchException;
import org.brinorel.qms.util.LogUtils;

/**
 * Maps flat-file MDS3 assessment fields, keyed by item id such as A0500A, onto Patient records.
 */
public class PatientAdapter extends AbstractPatientAdapter {

	private static final long serialVersionUID = 1149510802463435015L;

	/**
	 * Adds a new patient POJO entry to the database and to the provider to
	 * patient associations cache.
	 * 
	 * @param assessmentData
	 *            - the flat file MDS3 assessment data
	 * @param providerDbId
	 *            - the primary key of the lookup provider
	 * @param provPatCache
	 *            - the provider to patient associations cache
	 * @param results
	 *            - any results to capture (non-exceptional)
	 * @throws HibernateException
	 *             - if an exception occurred during the creation of the POJO
	 *             record
	 * @throws ParseException
	 *             - if a date cannot be parsed correctly (birth dates
	 *             presumably)
	 */
	public void addPatient(Map<String, String> assessmentData, String providerDbId, Map<String, Set<IPatient>> provPatCache,
			List<String> results) throws HibernateException, ParseException {

		// Both null and blank provider keys are rejected: null by the assertions, blank by the
		// check below.
		Assert.isNotNull(assessmentData);
		Assert.isNotNull(providerDbId);
		Assert.isNotNull(results);
		Assert.isNotNull(provPatCache);

		if (StringUtils.isBlank(providerDbId)) {
			throw new IllegalArgumentException("The Provider primary key cannot be blank.");
		}

		// Setup and create patient
		String xmlBD = StringUtils.stripToEmpty(assessmentData.get("A0900"));
		String xmlFN = getFirstName(assessmentData);
		String xmlLN = getLastName(assessmentData);
		// Builds the patient and looks up its provider; nothing is saved until the DAO call below.
		Patient newPatient = createPatientPojo(assessmentData, providerDbId, results);
		Assert.isNotNull(newPatient);
		Assert.isNotNull(newPatient.getProvider());

		// Associate provider to patient
		String key = newPatient.getProvider().getId();
		// The cache is keyed by the provider's own id taken from the looked-up provider, not by
		// the providerDbId argument.
		Set<IPatient> patients = provPatCache.get(key);
		if (patients == null) {
			patients = new TreeSet<IPatient>();
			provPatCache.put(key, patients);
		}

		// The patient joins the cache before it is saved, so a failed save still leaves it in the
		// cache.
		patients.add(newPatient);

		// Persist the new patient to the database.
		try {
			patDao.save(newPatient);
			// Stores the new primary key in the inherited field so callers can read the id of the
			// last added patient.
			patientID = newPatient.getId();
		} catch (PersistenceException e) {

			String msg = MessageFormat.format("Unable to save patient {0} {1} with birth date {2}.", xmlFN, xmlLN, xmlBD);
			LogUtils.log(msg, getClass().getPackage().getName(), e);
			// The rethrown exception carries only the message; the original cause is kept only in
			// the log.
			throw new PersistenceException(msg);
		}
	}

	/**
	 * Create a non-persistent patient pojo from the assessment data map. Looks
	 * up the provider, but never persists anything.
	 * 
	 * @param assessmentData
	 *            - the flat file MDS3 assessment data
	 * @param providerDbId
	 *            - the primary key of the lookup provider
	 * @param results
	 *            - any results to capture (non-exceptional)
	 * @return - a valid non-persistent patient pojo
	 */
	private Patient createPatientPojo(Map<String, String> assessmentData, String providerDbId, List<String> results)
			throws ParseException, HibernateException {

		// All fields are whitespace-stripped and missing keys become empty strings, so the setters
		// below never receive null from these lookups.
		String xmlBD = StringUtils.stripToEmpty(assessmentData.get("A0900"));
		String xmlFN = getFirstName(assessmentData);
		String xmlLN = getLastName(assessmentData);
		String xmlMedicaidNo = StringUtils.stripToEmpty(assessmentData.get("A0700"));
		String xmlMedicareNo = StringUtils.stripToEmpty(assessmentData.get("A0600B"));
		String xmlMI = getMiddleName(assessmentData);
		String ssn = getSocialSecurityNumber(assessmentData);
		String xmlSuffixCD = StringUtils.stripToEmpty(assessmentData.get("A0500D"));
		String xmlInterpreterNeeded = StringUtils.stripToEmpty(assessmentData.get("A1100A"));
		String xmlPreferredLang = StringUtils.stripToEmpty(assessmentData.get("A1100B"));
		String xmlMaritalStatus = StringUtils.stripToEmpty(assessmentData.get("A1200"));
		String xmlUresId = StringUtils.stripToEmpty(assessmentData.get("URESID"));
		String xmlFacSpecID = StringUtils.stripToEmpty(assessmentData.get("FACSPECID"));
		String xmlUnit = StringUtils.stripToEmpty(assessmentData.get("UNIT"));
		String xmlFacDocId = StringUtils.stripToEmpty(assessmentData.get("FAC_DOC_ID"));
		String xmlMedRecNo = StringUtils.stripToEmpty(assessmentData.get("A1300A"));
		String xmlRoomNo = StringUtils.stripToEmpty(assessmentData.get("A1300B"));
		String xmlPreferredName = StringUtils.stripToEmpty(assessmentData.get("A1300C"));
		String xmlLifeTimeOcc = StringUtils.stripToEmpty(assessmentData.get("A1300D"));
		String xmlGenderCD = StringUtils.stripToEmpty(assessmentData.get("A0800"));
		Patient newPatient = new Patient();
		// When we encounter a resident in the upload with gender listed as a
		// dash, add a warning message to the results
		String importGenderWarningMsg = MessageFormat.format(Messages.getString("PatientAdapter.ImportGenderDashMsgWarn.message"), AssessmentStatus.EDIT_ERRORS.toString());
		// The message is built before the check so the same text can be compared; a dash gender
		// adds the warning at most once per results list.
		if (StringUtils.equals("-", xmlGenderCD) && !results.contains(importGenderWarningMsg)) {
			//only add if warning message isn't already in results list
			results.add(importGenderWarningMsg);
		}

		// Kept empty so the error message below still formats if parsing fails.
		String calculatedBirthdate = "";

		try {
			calculatedBirthdate = getCalculatedBirthdateAndSetBirthInfo(xmlBD, newPatient);
		} catch (ParseException e) {

			String msg = MessageFormat.format("Unable to parse {0} into a calculated birth date {1} for {2} {3} using date pattern {4}.", xmlBD, calculatedBirthdate,
					xmlFN, xmlLN, "MM-dd-yyyy");
			LogUtils.log(msg, getClass().getPackage().getName(), e);
			// Error offset 0 is used because the position inside the original text is not tracked.
			throw new ParseException(msg, 0);
		}

		newPatient.setFirstName(xmlFN);
		newPatient.setGenderCode(xmlGenderCD);
		newPatient.setLastName(xmlLN);
		newPatient.setMedicaidNumber(xmlMedicaidNo);
		newPatient.setMedicareNumber(xmlMedicareNo);
		newPatient.setMiddleInitial(xmlMI);
		// Setup the provider:
		try {
			// A failed provider lookup ends patient creation with a SearchException carrying the
			// patient's name and birth date.
			newPatient.setProvider(MDS3AdaptersManager.getProviderAdapter().find(providerDbId));
		} catch (SearchException e) {

			String msg = MessageFormat.format("Unable to find provider id for {0} {1} with a birth date of {2}.", xmlFN, xmlLN, xmlBD);
			LogUtils.log(msg, getClass().getPackage().getName(), e);
			throw new SearchException(msg);
		}

		// Ethnicity is combined from items A1000A through A1000F into one coded string.
		newPatient.setEthnicityCode(getPeopleGroupSelectionsFormatted(assessmentData, "ABCDEF", "A1000"));
		newPatient.setSocialSecurityNumber(ssn);
		newPatient.setSuffix(xmlSuffixCD);
		newPatient.setInterpreterNeeded(xmlInterpreterNeeded);
		newPatient.setPreferredLanguage(xmlPreferredLang);
		newPatient.setMaritalStatusCode(xmlMaritalStatus);
		newPatient.setStateProvidedPatientIdentifier(xmlUresId);
		newPatient.setFacilitySpecificPatientIdentifier(xmlFacSpecID);
		newPatient.setUnit(xmlUnit);
		newPatient.setFacilityDocumentIdentifier(xmlFacDocId);
		newPatient.setMedicalRecordNumber(xmlMedRecNo);
		newPatient.setRoomNumber(xmlRoomNo);
		newPatient.setPreferredName(xmlPreferredName);
		newPatient.setLifetimeOccupation(xmlLifeTimeOcc);
		// New imports are always created visible.
		newPatient.setHideResident(0);
		return newPatient;
	}

	/**
	 * For each letter in choices, reads itemId+letter: "1" adds the letter, "-" adds letter|NA,
	 * anything else adds nothing.
	 */
	private String getPeopleGroupSelectionsFormatted(Map<String, String> assessmentData, String choices, String itemId) {

		StringBuilder peopleGroupSelections = new StringBuilder();
		StringBuilder key = new StringBuilder();
		String letterSuffix = null;
		String value = null;

		for (int i = 0; i < choices.length(); i++) {

			letterSuffix = String.valueOf(choices.charAt(i));
			// The key builder is reused and cleared at the end of each pass, so each lookup uses
			// exactly itemId plus one letter.
			value = StringUtils.stripToEmpty(assessmentData.get(key.append(itemId).append(letterSuffix).toString()));

			// Create a comma delimited stringbuilder
			// Where value can be either 0 or - or 1
			// 0 is not selected; - is a selectable but, NA value; and, 1 is a
			// positive selection
			// Make sure to ignore entries having a 0 as a value as they are
			// simple people group selections (nothing more)
			if ("1".equals(value)) {

				peopleGroupSelections.append(letterSuffix);

				// A comma follows every selected letter except the final choice, e.g. A=1 and F=-
				// gives "A,F|NA".
				if ((peopleGroupSelections.length() > 0) && (i < (StringUtils.length(choices) - 1))) {
					peopleGroupSelections.append(",");
				}

			} else if ("-".equals(value)) { // If selection is - then mark it as NA
				peopleGroupSelections.append(letterSuffix).append("|NA");
				if ((peopleGroupSelections.length() > 0) && (i < (StringUtils.length(choices) - 1))) {
					peopleGroupSelections.append(","); // up to next item (if exists): separate with ","
				}
			}

			// Clear the building key's content in the interest of performance
			key.delete(0, key.length());
		}
		// Empty string when no item is "1" or "-".
		return peopleGroupSelections.toString();
	}

	/**
	 * Gets the first name from the map of assessment data
	 * 
	 * @param assessmentData
	 *            - the map of parsed assessment data (from flat file)
	 * @return - the first name of the patient or empty string (never null)
	 */
	public String getFirstName(Map<String, String> assessmentData) {
		Assert.isNotNull(assessmentData);
		return StringUtils.stripToEmpty(assessmentData.get("A0500A"));
	}

	/**
	 * Gets the middle name from the map of assessment data
	 * 
	 * @param assessmentData
	 *            - the map of parsed assessment data (from flat file)
	 * @return - the middle name of the patient or empty string (never null)
	 */
	public String getMiddleName(Map<String, String> assessmentData) {
		Assert.isNotNull(assessmentData);
		return StringUtils.stripToEmpty(assessmentData.get("A0500B"));
	}

	/**
	 * Gets the last name from the map of assessment data
	 * 
	 * @param assessmentData
	 *            - the map of parsed assessment data (from flat file)
	 * @return - the last name of the patient or empty string (never null)
	 */
	public String getLastName(Map<String, String> assessmentData) {
		Assert.isNotNull(assessmentData);
		return StringUtils.stripToEmpty(assessmentData.get("A0500C"));
	}

	/**
	 * Gets the social security number from the map of assessment data.
	 * @param assessmentData
	 *            - the map of parsed assessment data (from flat file)
	 * @return - the social security number of the patient (formatted)
	 */
	public String getSocialSecurityNumber(Map<String, String> assessmentData) {
		Assert.isNotNull(assessmentData);
		// The stripped value goes through the inherited formatter, so the stored number may differ
		// in layout from the raw field.
		return ssnf.format(StringUtils.stripToEmpty(assessmentData.get("A0600A")));
	}

	/**
	 * 
	 * @param assessmentData
	 *            - the assessment data array
	 * @param providerPatientCache
	 *            - the provider-patient cache object
	 * @param results
	 *            - non-exceptional errors
	 * @param providerID
	 *            - the primary key of the provider
	 * @return - true if existing resident to match exists; false otherwise
	 * @throws HibernateException
	 *             - if an exception occurred during the creation of the POJO
	 *             record
	 * @throws ParseException
	 *             - if a date cannot be parsed correctly (birth dates
	 *             presumably)
	 */
	@Deprecated
	public boolean isResidentMatch(Map<String, String> assessmentData, Map<String, Set<IPatient>> providerPatientCache, List<String> results,
			String providerID) throws HibernateException, ParseException {

		// The provider id is not asserted here; a failed lookup is only printed and the provider
		// stays null.
		Assert.isNotNull(assessmentData);
		Assert.isNotNull(providerPatientCache);
		Assert.isNotNull(results);

		// build a temporary patient from the assessment data
		Patient tempPatient = new Patient();

		// firstname
		tempPatient.setFirstName(getFirstName(assessmentData));
		// last name
		tempPatient.setLastName(getLastName(assessmentData));
		// social security number
		tempPatient.setSocialSecurityNumber(getSocialSecurityNumber(assessmentData));
		// gender: assessmentData
		tempPatient.setGenderCode(StringUtils.stripToEmpty(assessmentData.get("A0800")));
		// birth date
		String xmlBD = StringUtils.stripToEmpty(assessmentData.get("A0900"));
		// The calculated birth date is discarded; the call is made for the birth fields it sets on
		// the temporary patient.
		getCalculatedBirthdateAndSetBirthInfo(xmlBD, tempPatient);

		ProviderDAO provDao = new ProviderDAO();
		Provider tempProvider = null;
		try {
			tempProvider = provDao.find(providerID);
			tempPatient.setProvider(tempProvider);
		} catch (SearchException e) {

			e.printStackTrace();
		}

		ResidentMatch residentMatch = new ResidentMatch();
		PatientDAO patientDAO = new PatientDAO();
		ProviderDAO providerDAO = new ProviderDAO();

		// check if key exists in cache
		String key = tempProvider.getId();
		// Existing patients are loaded only when the cache has nothing for this provider; the
		// reassignment affects only this method's reference.
		if (!providerPatientCache.containsKey(key)) {
			providerPatientCache = residentMatch.findPatientsForResidentMatch(patientDAO, providerDAO, tempPatient, providerPatientCache, true);
		}

		ResidentMatchResult matchResult = residentMatch.residentMatchCriteria(providerPatientCache, tempPatient);

		if (matchResult.isMatched()) {

			// A match number above 1 is treated as a partial match and reported to the caller
			// through results.
			if (matchResult.getResidentMatchNumber() > 1) {

				String matchMessage = matchResult.getResidentMatchImportMessage();
				results.add(MessageFormat.format(Messages.getString("PatientAdapter.patientPartiallyMatched.message"), matchResult.getNewPatient().getFirstName(),
						matchResult.getNewPatient().getLastName(), matchMessage));
			}

			// On a match the existing patient's id is stored, so callers use it instead of
			// creating a new record.
			patientID = matchResult.getExistingIPatient().getId();
			return true;
		}

		// default to false
		return false;
	}
}
