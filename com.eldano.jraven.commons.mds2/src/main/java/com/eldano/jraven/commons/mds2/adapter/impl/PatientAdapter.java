package com.eldano.jraven.commons.mds2.adapter.impl;

import com.eldano.jraven.commons.impl.AbstractPatientAdapter;
import com.eldano.jraven.commons.impl.transform.PatientMatchResultTransformer;
import com.eldano.jraven.commons.mds2.Messages;
import com.eldano.jraven.commons.mds2.adapter.MDS2AdaptersManager;
import com.eldano.jraven.commons.mds2.topic.ReasonForAssessmentCalculator;
import com.eldano.qutf.admin.model.patient.IPatient;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Assert;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.brinorel.cart.dao.dt.Patient;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.hibernate.PersistenceException;
import org.brinorel.qms.hibernate.SearchException;
import org.brinorel.qms.hibernate.dao.Alias;
import org.brinorel.qms.hibernate.dao.CriteriaQuery;

/**
 * The PatientAdapter class creates and matches Patient records
 * from MDS 2 assessment data.
 *
 */
public class PatientAdapter extends AbstractPatientAdapter {

	private static final long serialVersionUID = 3064367156137404045L;

	private final ReasonForAssessmentCalculator rfac = new ReasonForAssessmentCalculator();

	private final String SKIPPED = "-";

	/**
	 * The new patient is added to the facility's cached set before it is saved, so later
	 * isResidentMatch calls that share provPatCache will see it without querying again.
	 */
	public void addPatient(final Map<String, String> assessmentData, final String providerDbId, final Map<String, Set<IPatient>> provPatCache, final List<String> results) throws PersistenceException {
	    Assert.isNotNull(assessmentData);
	    Assert.isNotNull(providerDbId);
	    Assert.isNotNull(results);
	    Assert.isNotNull(provPatCache);
	    if(StringUtils.isBlank(providerDbId)) {
	    	throw new IllegalArgumentException("The Provider primary key cannot be blank.");
	    }
	    final Patient newPatient = createPatientPojo(assessmentData, providerDbId, results);
	    // The key is the facility state code followed by the facility ID, matching the key
	    // isResidentMatch uses.
	    final String key = newPatient.getProvider().getFacilityStateCode() + newPatient.getProvider().getFacilityId();
	    Set<IPatient> patients = provPatCache.get(key);
	    if(null == patients) {
	    	patients = new TreeSet<IPatient>();
	    	provPatCache.put(key, patients);
	    }
	    patients.add(newPatient);
	    // patientID is read after save so that it holds the id assigned by the DAO.
	    patDao.save(newPatient);
	    // save off the id so that the assessment can get it when it needs to be saved to the database
	    patientID = newPatient.getId();
	}

	private Patient createPatientPojo(final Map<String, String> assessmentData, final String providerDbId, final List<String> results) throws PersistenceException {
	    // first figure out the facility so that we can decide what section is appropriate
	    String prior = "";
	    // Inactivation assessments carry the birth date under PRIOR_-prefixed items.
	    if(rfac.isInactivation(assessmentData)) {
	    	prior = "PRIOR_";
	    }
	    String flatBD = "";
	    Provider providerPojo = null;
	    try {
			providerPojo = MDS2AdaptersManager.getProviderAdapter().find(providerDbId);
		} catch (SearchException e) {
			ExceptionHandler.handleException(e,  this.getClass().getName(),  false);
		}
	    // A resident is added only to a facility that is found.
	    if(providerPojo == null) {
	    	throw new PersistenceException(MessageFormat.format("Unable to find the facility {0} of the resident.", providerDbId));
	    }
	    boolean isNh = false;
	    // Provider type "1" is read as a nursing home, which uses the AA items. Any other type
	    // uses the swing bed items.
	    if(StringUtils.equals(providerPojo.getProviderType(), "1")) {
	    	flatBD = StringUtils.stripToEmpty(assessmentData.get(prior + "AA3"));
	    	isNh = true;
	    } else {
	    	flatBD = StringUtils.stripToEmpty(assessmentData.get(prior + "3"));
	    	isNh = false;
	    }
	    Patient newPatient = new Patient();
	    // birthDate: if missing, use 1950-07-02
    	try {
    		if(StringUtils.length(flatBD) > 0) {
    			getCalculatedBirthdateAndSetBirthInfo(flatBD, newPatient);
    		} else if(flatBD.length() == 0) {
    			newPatient.setBirthDate(new SimpleDateFormat("yyyy-MM-dd").parse(flatToTopDate("19500702")));
    			newPatient.setBirthDateSubmitCode("Y");
    		}
    	} catch (ParseException e) {
    		ExceptionHandler.handleException(e,  this.getClass().getName(),  false);
    	}
	    String flatFN			= getFirstName(assessmentData);
	    // The isNh flag comes from the provider type here, whereas the name and SSN getters use
	    // rfac.isNursingHome on the assessment.
	    String flatGenderCD		= isNh?StringUtils.stripToEmpty(assessmentData.get(prior + "AA2")):
								      StringUtils.stripToEmpty(assessmentData.get("2/GENDER_CD"));
	    String flatLN			= getLastName(assessmentData);
	    String flatMedicaidNo	= isNh?StringUtils.stripToEmpty(assessmentData.get("AA7")):
	      	                          StringUtils.stripToEmpty(assessmentData.get("8"));
	    String flatMedicareNo	= isNh?StringUtils.stripToEmpty(assessmentData.get("AA5b")):
	      	                          StringUtils.stripToEmpty(assessmentData.get("7b"));
	    String flatMI			= isNh?StringUtils.stripToEmpty(assessmentData.get("AA1b")):
  	    	                          StringUtils.stripToEmpty(assessmentData.get("1b"));
	    String ssn				= getSocialSecurityNumber(assessmentData);
	    String flatSuffixCD		= isNh?StringUtils.stripToEmpty(assessmentData.get("AA1d")):
                                       StringUtils.stripToEmpty(assessmentData.get("1d"));
		String flatInterpreterNeeded = isNh?StringUtils.stripToEmpty(assessmentData.get("AB8a")):"";
	    String flatPreferredLang = isNh?StringUtils.stripToEmpty(assessmentData.get("AB8b")):"";
	    String flatMaritalStatus = isNh?StringUtils.stripToEmpty(assessmentData.get("A5")):
	    							    StringUtils.stripToEmpty(assessmentData.get("4"));
	    // A blank marital status is stored as the skipped marker "-".
	    if(StringUtils.isBlank(flatMaritalStatus)) {
	    	flatMaritalStatus = SKIPPED;
	    }
	    // The dash '-' is used to report skipped values; answers 1, 2 and 3 are all stored as 1
	    if(StringUtils.isBlank(flatInterpreterNeeded)) {
	    	flatInterpreterNeeded = SKIPPED;
	    	flatPreferredLang = SKIPPED;
	    } else if("0".equals(flatInterpreterNeeded)) {
	    	// leave flat values as is
	    } else if(StringUtils.equals(flatInterpreterNeeded, "1")) {
	    	flatInterpreterNeeded="1";
	    } else if(StringUtils.equals(flatInterpreterNeeded, "2")) {
	    	flatInterpreterNeeded="1";
	    } else if(StringUtils.equals(flatInterpreterNeeded, "3")) {
	    	flatInterpreterNeeded="1";
	    }
	    String flatUresId            = StringUtils.stripToEmpty(assessmentData.get("RES_ID"));
	    String flatFacSpecID         = StringUtils.stripToEmpty(assessmentData.get("FACSPECID"));
	    String flatUnit              = StringUtils.stripToEmpty(assessmentData.get("UNIT"));
	    String flatDocIDCD           = StringUtils.stripToEmpty(assessmentData.get("FAC_DOC_CD"));
	    // The same RES_ID item feeds both the state patient identifier and the resident provider
	    // ID.
	    String flatRsdntProviderID   = StringUtils.stripToEmpty(assessmentData.get("RES_ID"));
	    String flatMedRecNo          = StringUtils.stripToEmpty(assessmentData.get("A6"));
	    String flatRoomNo            = StringUtils.stripToEmpty(assessmentData.get("A2"));
	    String flatLifeTimeOcc       = StringUtils.stripToEmpty(assessmentData.get("AB6"));

	    newPatient.setFirstName(flatFN);
	    newPatient.setGenderCode(flatGenderCD);
	    newPatient.setLastName(flatLN);
	    newPatient.setMedicaidNumber(flatMedicaidNo);
	    newPatient.setMedicareNumber(flatMedicareNo);
	    newPatient.setMiddleInitial(flatMI);
	    newPatient.setProvider(providerPojo);
	    final String ec = getEthnicityCode(assessmentData, providerPojo);
	    newPatient.setEthnicityCode(ec);
	    newPatient.setSocialSecurityNumber(ssn);
	    newPatient.setSuffix(flatSuffixCD);
	    newPatient.setInterpreterNeeded(flatInterpreterNeeded);
	    newPatient.setPreferredLanguage(flatPreferredLang);
	    newPatient.setMaritalStatusCode(flatMaritalStatus);
	    newPatient.setStateProvidedPatientIdentifier(flatUresId);
	    newPatient.setFacilitySpecificPatientIdentifier(flatFacSpecID);
	    newPatient.setUnit(flatUnit);
	    newPatient.setFacilityDocumentIdentifier(flatDocIDCD);
	    newPatient.setRsdntProviderId(flatRsdntProviderID);
	    newPatient.setMedicalRecordNumber(flatMedRecNo);
	    newPatient.setRoomNumber(flatRoomNo);
	    newPatient.setPreferredName("");
	    newPatient.setLifetimeOccupation(flatLifeTimeOcc);
	    // Shows whether to hide this resident from user list in UI
	    newPatient.setHideResident(0);
	    return newPatient;
	}

	/**
	 * isResidentMatch will call into sub-methods such as getFirstName() to find
	 * out what the first, last, etc. names are.  Those methods know
	 * how to work with fields from both nursing home and swing bed assessments.
	 * The difference between the two sections is mostly the AA prefix.
	 *
	 * @param assessmentData
	 * @param providerPatientCache a Map that contains sets of patients that are already attached to a provider.
	 * Key is a provider's FACILITYSTATECODE concatenated to that provider's FACILITYID, the value is a Set
	 * of all patients that exist for that provider.
	 * @param results receives a message telling the user which fields matched when a partial match is accepted
	 * @return boolean: true if resident matches, false otherwise
	 */
	public boolean isResidentMatch(final Map<String, String> assessmentData, final Map<String, Set<IPatient>> providerPatientCache,
			                       final List<String> results, final String providerID) throws SearchException, ParseException {
		boolean isResidentMatch = false;
		final String flatFacId = StringUtils.stripToEmpty(assessmentData.get("FAC_ID"));
		final String flatFacSt = !StringUtils.isBlank(StringUtils.stripToEmpty(assessmentData.get("FAC_ST")))?
				                 StringUtils.stripToEmpty(assessmentData.get("FAC_ST")):MDS2AdaptersManager.getProviderAdapter().getCurrentStateCode();
		// The cache key is the state code followed by the facility ID, the same form addPatient
		// builds from the provider, so both methods share one entry per facility. A blank FAC_ST
		// falls back to the provider adapter's current state code.
		final String provKey = flatFacSt + flatFacId;
		Set<IPatient> patientSet = Collections.emptySet();
		// Patients for a facility are loaded only once per cache. Later assessments for the same
		// key reuse the set, and addPatient adds newly created patients to it.
		if(!providerPatientCache.containsKey(provKey)) {
			final CriteriaQuery q = new CriteriaQuery();
			q.add(new Alias[] {new Alias("provider", "prov")});
			// The state restriction is applied only when a state code is known. With a blank
			// state, every provider with this facility ID is searched.
			if(!StringUtils.isBlank(flatFacSt)) {
				q.add(new Criterion[] {Restrictions.eq("prov.facilityStateCode", flatFacSt)});
			}
			q.add(new Criterion[] {Restrictions.eq("prov.facilityId", flatFacId)});
			// Only the columns needed for matching are fetched. PatientMatchResultTransformer is
			// expected to turn each row into a Patient, and any other row type is dropped below.
			final List<Object[]> pats = patDao.find(q,
					new String[] {"id", "firstName", "lastName", "birthDate", "socialSecurityNumber", "genderCode",
					              "prov.id", "prov.facilityStateCode", "prov.facilityId"},
					new PatientMatchResultTransformer());
			// A TreeSet keeps candidates in the IPatient ordering. The matching loop stops at the
			// first accepted candidate, so this order decides which patient wins when several
			// qualify.
			final Set<IPatient> patientList = new TreeSet<IPatient>();
			for( final Object obj : pats ) {
				if(obj instanceof Patient) {
					patientList.add((Patient) obj);
				}
			}
			providerPatientCache.put(provKey, patientList);
			patientSet = patientList;
		} else {
			patientSet = providerPatientCache.get(provKey);
		}
	    final boolean isInactivation = rfac.isInactivation(assessmentData);
	    final boolean isNh = rfac.isNursingHome(assessmentData);
		// inactivations carry the identifying items with a PRIOR_ prefix
		String prior = isInactivation?"PRIOR_":"";
		final String flatFN       = getFirstName(assessmentData);
		final String flatLN       = getLastName(assessmentData);
		final String flatSSN      = getSocialSecurityNumber(assessmentData);
		final String flatBD       = isNh?StringUtils.stripToEmpty(assessmentData.get(prior + "AA3")):
		                                 StringUtils.stripToEmpty(assessmentData.get("3"));
		final String flatGender   = isNh?StringUtils.stripToEmpty(assessmentData.get(prior + "AA2")):
                                         StringUtils.stripToEmpty(assessmentData.get("2/GENDER_CD"));
		final String calculatedBdStr = getCalculatedBirthdateAndSetBirthInfo(flatBD, null);
		// The birth date goes through the same calculation used when a patient is created, so both
		// sides compare in MM-dd-yyyy form.
		final Date calculatedBd = birthdateFormat.getDateFromString(calculatedBdStr,  "MM-dd-yyyy");
		final StringBuilder warningMessage = new StringBuilder();
		boolean allTrue;
		boolean ssnTF;
		boolean dobTF;
		boolean dobCTF;
		boolean fIDTF;
		boolean lnTF;
		boolean fnTF;
		boolean genderTF;
		boolean possibleMatch;
		boolean presentUpdateMsg;
		warningMessage.append("(");
		// Each candidate is scored independently. All flags are reset at the start of every pass,
		// and the message is reset after every candidate that scored some field but was not
		// accepted.
		for(final IPatient p : patientSet) {
			allTrue = true; ssnTF = false; dobTF = false; dobCTF = false;
			fIDTF = false; lnTF = false; fnTF = false; genderTF = false; possibleMatch = false;
			final String ssn  = StringUtils.stripToEmpty(p.getSocialSecurityNumber());
			final Date dob    = p.getBirthDate();
			final String ln   = StringUtils.stripToEmpty(p.getLastName());
			final String fn   = StringUtils.stripToEmpty(p.getFirstName());
			final String gender = StringUtils.stripToEmpty(p.getGenderCode());
			// SSN counts only when both sides are non-blank, so two empty SSNs never count as a
			// match. Names and gender compare case-insensitively, and two blank values do count as
			// equal.
			if( StringUtils.isNotBlank(flatSSN) &&
				StringUtils.isNotBlank(ssn)     &&
				StringUtils.equals(flatSSN, ssn)
			) {
				possibleMatch = true; ssnTF = true;
			}
			if(StringUtils.equalsIgnoreCase(flatLN, ln)) {
				possibleMatch = true; lnTF = true;
			}
			if(StringUtils.equalsIgnoreCase(flatFN, fn)) {
				possibleMatch = true; fnTF = true;
			}
			// An exact birth date sets dobTF. Only when it differs, and both dates exist, is month
			// and year checked for dobCTF.
			if( (dob != null) && dob.equals(calculatedBd)){
				possibleMatch = true; dobTF = true;
			} else if( (dob != null) && (calculatedBd != null) ) {
				// partial birth date match: same month and year
				final Calendar dobCal = new GregorianCalendar();
				dobCal.setLenient(false);
				dobCal.setTime(dob);
				final Calendar calculatedBdCal = new GregorianCalendar();
				calculatedBdCal.setLenient(false);
				calculatedBdCal.setTime(calculatedBd);
				final int dobCalMonth         = dobCal.get(Calendar.MONTH);
				final int calculatedBdCalMonth = calculatedBdCal.get(Calendar.MONTH);
				final int dobCalYear         = dobCal.get(Calendar.YEAR);
				final int calculatedBdCalYear = calculatedBdCal.get(Calendar.YEAR);
				if(dobCalMonth == calculatedBdCalMonth && dobCalYear == calculatedBdCalYear) {
					possibleMatch = true; dobCTF = true;
				}
			}
			// Gender alone never sets possibleMatch, so a candidate matching only on gender is
			// skipped without a message.
			if(StringUtils.equalsIgnoreCase(flatGender, gender)) {
				genderTF = true;
			}
			// the candidates all come from this facility's patient set
			fIDTF = true;
			// allTrue stays true only when SSN, last name, first name, exact birth date and gender
			// all matched. A partial birth date is listed in the message but does not affect
			// allTrue.
			if(possibleMatch) {
				// list the fields that matched
				if(ssnTF)  { warningMessage.append("SSN, ");        } else { allTrue = false; }
				if(lnTF)   { warningMessage.append("last name, ");  } else { allTrue = false; }
				if(fnTF)   { warningMessage.append("first name, "); } else { allTrue = false; }
				if(dobTF)  { warningMessage.append("birth date, "); } else { allTrue = false; }
				if(genderTF) {warningMessage.append("gender, "); } else { allTrue = false; }
				if(dobCTF) { warningMessage.append("birth date (partial), "); }
				if(fIDTF) { warningMessage.append("facility ID, "); }  else { allTrue = false; }
				// The suffix trim turns "(SSN, last name, " into "(SSN, last name, )" and then
				// into "(SSN, last name)".
				String finalWarnMsg = warningMessage.toString().replace(", )", ")") + ")";
				finalWarnMsg = finalWarnMsg.replace(", )", ")");
				// On a full match, the candidate's id is kept in patientID and no message is
				// added.
				if(allTrue) {
					this.patientID = p.getId();
					isResidentMatch = true;
					break;
				} else if(!allTrue) {
					presentUpdateMsg = false;
					// combinations of matching fields that are accepted as a partial match
					if( fIDTF && ssnTF && dobTF && lnTF && fnTF && genderTF ) { presentUpdateMsg = true; }
					if( fIDTF && ssnTF && fIDTF && lnTF && genderTF && fIDTF ) {presentUpdateMsg = true; }
					if( fIDTF && dobTF && lnTF && fnTF && genderTF ) { presentUpdateMsg = true; }
					if( fIDTF && ssnTF && dobTF && genderTF ) { presentUpdateMsg = true; }
					if( fIDTF && ssnTF && lnTF && fnTF && genderTF) { presentUpdateMsg = true; }
					if( fIDTF && dobCTF && lnTF && fnTF && genderTF) { presentUpdateMsg = true; }
					if(fIDTF && ssnTF && dobTF && lnTF && fnTF) {presentUpdateMsg = true; }
					if(fIDTF && ssnTF && dobTF && lnTF && fnTF && genderTF) { presentUpdateMsg = true; }
					if(presentUpdateMsg) {
						results.add(
							MessageFormat.format(
								Messages.getString("PatientAdapter.patientPartiallyMatched.message"),
								flatFN, flatLN, finalWarnMsg
							)
						);
						this.patientID = p.getId();
						isResidentMatch = true;
						break;
					}
				}
				// The candidate was not accepted, so the message is cleared back to "(" for the
				// next candidate.
				possibleMatch = false;
				warningMessage.delete(0, warningMessage.length());
				warningMessage.append("(");
			}
		}
		return isResidentMatch;
	}


	/**
	 *
	 * @param assessmentData
	 * @param providerPojo
	 * @return comma separated race codes, or the NA list when no race item is checked
	 */
	private String getEthnicityCode(final Map<String, String> assessmentData, final Provider providerPojo) {
		// Nursing homes take a single AA4 code mapped to a letter, and code 2 yields two letters,
		// "B,E". An AA4 value outside 1 to 5 yields "".
		final boolean isNh = StringUtils.equals("1", providerPojo.getProviderType());
		String flatStr = "";
		String retStr = "";
		if(isNh) {
			flatStr = StringUtils.stripToEmpty(assessmentData.get("AA4"));
			if	   (StringUtils.equals(flatStr, "1")) { retStr = "A"; }
			else if(StringUtils.equals(flatStr, "2")) { retStr = "B,E"; }
			else if(StringUtils.equals(flatStr, "3")) { retStr = "C"; }
			else if(StringUtils.equals(flatStr, "4")) { retStr = "D"; }
			else if(StringUtils.equals(flatStr, "5")) { retStr = "F"; }
		} else {
			// Items 5a to 5f form a six-character flag string, with a missing item counted as "0".
			// For example, 5b=1 and 5e=1 give "010010", which becomes "B,E".
			final StringBuilder sb = new StringBuilder();
			String tmp = StringUtils.stripToNull(assessmentData.get("5a"));
			if(tmp == null) { sb.append("0"); } else { sb.append(tmp); }
			tmp = StringUtils.stripToNull(assessmentData.get("5b"));
			if(tmp == null) { sb.append("0"); } else { sb.append(tmp); }
			tmp = StringUtils.stripToNull(assessmentData.get("5c"));
			if(tmp == null) { sb.append("0"); } else { sb.append(tmp); }
			tmp = StringUtils.stripToNull(assessmentData.get("5d"));
			if(tmp == null) { sb.append("0"); } else { sb.append(tmp); }
			tmp = StringUtils.stripToNull(assessmentData.get("5e"));
			if(tmp == null) { sb.append("0"); } else { sb.append(tmp); }
			tmp = StringUtils.stripToNull(assessmentData.get("5f"));
			if(tmp == null) { sb.append("0"); } else { sb.append(tmp); }
			flatStr = sb.toString();
			// When no race item is checked, every code is reported with NA.
			if(StringUtils.equals("000000", flatStr)) {
				return "A|NA,B|NA,C|NA,D|NA,E|NA,F|NA";
			} else {
				sb.delete(0, sb.length());
				// A flag counts only when it is exactly "1". A multi-character item value shifts
				// the later positions, and a short string stops at the last readable position.
				try {
					if(StringUtils.equals(String.valueOf(flatStr.charAt(0)), "1")) { sb.append("A,"); }
					if(StringUtils.equals(String.valueOf(flatStr.charAt(1)), "1")) { sb.append("B,"); }
					if(StringUtils.equals(String.valueOf(flatStr.charAt(2)), "1")) { sb.append("C,"); }
					if(StringUtils.equals(String.valueOf(flatStr.charAt(3)), "1")) { sb.append("D,"); }
					if(StringUtils.equals(String.valueOf(flatStr.charAt(4)), "1")) { sb.append("E,"); }
					if(StringUtils.equals(String.valueOf(flatStr.charAt(5)), "1")) { sb.append("F"); }
				} catch(final IndexOutOfBoundsException ioobe) {
					// keep the codes collected so far
				}
				// Every letter but F is appended with a comma, so a trailing comma is removed
				// whenever F is not set.
				retStr = removeLastComma(sb.toString());
			}
		}
		return retStr;
	}

	/**
	 * Builds a readable race description from item AA4 (nursing home)
	 * or items 5a to 5f (swing bed).
	 */
	protected String getEthnicityDescription(final Map<String, String> assessmentData, final boolean isSwingBedFacility) {
		String itemValue = "";
		String retDesc = "";
		// This follows the same item layout as getEthnicityCode, but returns an empty string
		// instead of NA codes when nothing is checked.
		if(!isSwingBedFacility) {
			itemValue = StringUtils.stripToEmpty(assessmentData.get("AA4"));
			if	   (StringUtils.equals("1", itemValue)) { retDesc = "American Indian or Alaska Native"  ; }
			else if(StringUtils.equals("2", itemValue)) { retDesc = "Asian,Native Hawaiin/Pacific Islander"  ; }
			else if(StringUtils.equals("3", itemValue)) { retDesc = "Black or African American" ; }
			else if(StringUtils.equals("4", itemValue)) { retDesc = "Hispanic or Latino"       ; }
			else if(StringUtils.equals("5", itemValue)) { retDesc = "White"   ; }
		} else {
			final StringBuilder sb = new StringBuilder();
			String tmp = StringUtils.stripToNull(assessmentData.get("5a"));
			if(tmp == null) { sb.append("0"); } else { sb.append(tmp); }
			tmp = StringUtils.stripToNull(assessmentData.get("5b"));
			if(tmp == null) { sb.append("0"); } else { sb.append(tmp); }
			tmp = StringUtils.stripToNull(assessmentData.get("5c"));
			if(tmp == null) { sb.append("0"); } else { sb.append(tmp); }
			tmp = StringUtils.stripToNull(assessmentData.get("5d"));
			if(tmp == null) { sb.append("0"); } else { sb.append(tmp); }
			tmp = StringUtils.stripToNull(assessmentData.get("5e"));
			if(tmp == null) { sb.append("0"); } else { sb.append(tmp); }
			tmp = StringUtils.stripToNull(assessmentData.get("5f"));
			if(tmp == null) { sb.append("0"); } else { sb.append(tmp); }
			itemValue = sb.toString();
			if(StringUtils.equals("000000", itemValue)) {
				return "";
			} else {
				sb.delete(0, sb.length());
				try {
					if(StringUtils.equals(String.valueOf( itemValue.charAt(0) ), "1")) {	sb.append("American Indian or Alaska Native" + "," ); }
					if(StringUtils.equals(String.valueOf( itemValue.charAt(1) ), "1")) {	sb.append( "Asian," ); }
					if(StringUtils.equals(String.valueOf( itemValue.charAt(2) ), "1")) {	sb.append( "Black or African American" + "," ); }
					if(StringUtils.equals(String.valueOf( itemValue.charAt(3) ), "1")) {	sb.append( "Hispanic or Latino" + "," ); }
					if(StringUtils.equals(String.valueOf( itemValue.charAt(4) ), "1")) {	sb.append( "Native Hawaiin/Pacific Islander" + "," ); }
					if(StringUtils.equals(String.valueOf( itemValue.charAt(5) ), "1")) {	sb.append( "White" ); }
				} catch(final IndexOutOfBoundsException ioobe) {
					// keep the descriptions collected so far
				}
				retDesc = removeLastComma(sb.toString());
			}
		}
		return retDesc;
	}

	/**
	 * returns input minus a trailing comma; a <code>String</code> ending with
	 * a comma is returned without the comma
	 * @param input <code>String</code> to handle
	 * @return edited <code>String</code>
	 */
	private String removeLastComma(final String input) {
		String updated = input;
		try {
			final int inputLngth = StringUtils.length(input);
			// An empty or null input has no last character to compare, so it is returned
			// unchanged.
			if(StringUtils.equals(",", StringUtils.substring(input, inputLngth - 1, inputLngth))) {
				updated = StringUtils.substring(input, 0, inputLngth - 1);
			}
		} catch ( final Exception e ) { }
		return updated;
	}

	public String getFirstName(final Map<String, String> assessmentData) {
		Assert.isNotNull(assessmentData);
		String prior = "";
		// Only nursing home first name, last name and SSN use the PRIOR_ items on inactivation.
		// Swing bed items and the middle name always use the current items.
		if(rfac.isInactivation(assessmentData)) { prior = "PRIOR_"; }
		String result = "";
		if(rfac.isNursingHome(assessmentData)) {
			result = StringUtils.stripToEmpty(StringUtils.replace(assessmentData.get(prior + "AA1a"), "\\s+$", ""));
		} else {
			result = StringUtils.stripToEmpty(StringUtils.replace(assessmentData.get("1a"), "\\s+$", ""));
		}
		return result;
	}

	public String getMiddleName(final Map<String, String> assessmentData) {
		Assert.isNotNull(assessmentData);
		String result = "";
		if(rfac.isNursingHome(assessmentData)) {
			result = StringUtils.stripToEmpty(StringUtils.replace(assessmentData.get("AA1b"), "\\s+$", ""));
		} else {
			result = StringUtils.stripToEmpty(StringUtils.replace(assessmentData.get("1b"), "\\s+$", ""));
		}
		return result;
	}

	public String getLastName(final Map<String, String> assessmentData) {
		Assert.isNotNull(assessmentData);
		String prior = "";
		if(rfac.isInactivation(assessmentData)) {
			prior = "PRIOR_";
		}
		String result = "";
		if(rfac.isNursingHome(assessmentData)) {
			result = StringUtils.stripToEmpty(StringUtils.replace(assessmentData.get(prior + "AA1c"), "\\s+$", ""));
		} else {
			result = StringUtils.stripToEmpty(StringUtils.replace(assessmentData.get("1c"), "\\s+$", ""));
		}
		return result;
	}

	public String getSocialSecurityNumber(final Map<String, String> assessmentData) {
		Assert.isNotNull(assessmentData);
		String prior = "";
		if(rfac.isInactivation(assessmentData)) { prior = "PRIOR_"; }
		String result = "";
		if(rfac.isNursingHome(assessmentData)) {
			// SSN
			result = ssnf.format(StringUtils.stripToEmpty(StringUtils.replace(assessmentData.get(prior + "AA5a"), "\\s+$", "")));
		} else { // if swing
			// SSN
			result = ssnf.format(StringUtils.stripToEmpty(StringUtils.replace(assessmentData.get("7a"), "\\s+$", "")));
		}
		return result;
	}

	private String flatToTopDate(String name) {
		final String orig = name;
		String strDate = StringUtils.replace(name, "-", "");
		// "NULL", in any case, is returned as given. Any value that is not an eight-digit date
		// with an 18xx to 20xx year is also returned as given.
		if(!name.equalsIgnoreCase("NULL")) {
			if(!name.matches("^(18|19|20)\\d\\d(0[0-9]|1[012])(0[1-9]|[12][0-9]|3[01])$")) {
				return orig;
			}
			try {
			    // A value that passes the pattern is rewritten from yyyyMMdd to yyyy-MM-dd. For
			    // example, "19500702" becomes "1950-07-02".
			    final SimpleDateFormat sdfSource = new SimpleDateFormat("yyyyMMdd");
			    final Date date = sdfSource.parse(strDate);
			    final SimpleDateFormat sdfDestination= new SimpleDateFormat("yyyy-MM-dd");
			    strDate = sdfDestination.format(date);
				name = strDate;
	          } catch( final ParseException pe ) {
	          	  return orig;
	          }
		}
		return name;
	}//flatToTopDate

}
