package com.eldano.jraven.commons.impl;

import com.eldano.qutf.admin.model.patient.IPatient;
import com.eldano.qutf.admin.text.birthdate.BirthdateCalculator;
import com.eldano.qutf.admin.text.birthdate.BirthdateFormat;
import com.eldano.qutf.admin.text.birthdate.BirthdateSubmitCode;
import com.eldano.qutf.admin.text.patient.SocialSecurityNumberFormat;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Assert;
import org.eclipse.emf.edit.provider.Disposable;
import org.hibernate.transform.ResultTransformer;
import org.brinorel.cart.PluginResourceManager;
import org.brinorel.cart.dao.PatientDAO;
import org.brinorel.cart.dao.dt.Patient;
import org.brinorel.qms.datamodel.Model;
import org.brinorel.qms.hibernate.HibernateException;
import org.brinorel.qms.hibernate.SearchException;
import org.brinorel.qms.hibernate.dao.IQuery;
import org.brinorel.qms.project.Project;
import org.brinorel.qms.rcp.util.ProductUtil;
import org.brinorel.qms.resource.manager.QMSProjectResources;
import org.brinorel.qms.ui.model.attribute.editor.PropertyEditor;
import org.brinorel.qms.util.ProjectUtils;

/**
 * This class is an abstract adapting class for a <code>Patient</code> object. 
 * 
 * @see Patient.
 */
public abstract class AbstractPatientAdapter extends Disposable {

	/** The serial version UID */
	private static final long serialVersionUID = -9080061382215252302L;		

	/** A data access object that manages Patient data */
	protected static final PatientDAO patDao = new PatientDAO();
	
	/** The birthday format operation */
	protected final BirthdateFormat birthdateFormat = new BirthdateFormat();
	/** The patient ID of the recent import operation */
	protected transient volatile String patientID = null;
	
	/** A formatter object for a SSN */
	protected SocialSecurityNumberFormat ssnf = new SocialSecurityNumberFormat();
	
	/**
	 * Returns <code>true</code> if this resident record matches the resident being imported.
	 * 
	 * @param assessmentData The assessment's hash mapped structure from which primitive data is read.
	 * @param residentMap A map of residents from which a match is made to a imported assessment
	 * @param results The list of warning strings that results from this operation.
	 * @param fileName the name of the file
	 * @return <code>true</code> if the resident matches; otherwise <code>false</code>.
	 * 
	 * @throws HibernateException
	 * @throws ParseException 
	 */
	@Deprecated
	protected abstract boolean isResidentMatch(final Map<String, String> assessmentData, 
			final Map<String, Set<IPatient>> residentMap,
			final List<String> results,
			final String fileName)
	throws HibernateException, ParseException;
	
	/**
	 * Populates the incoming resident structure with the incoming details.
	 * 
	 * @param assessmentData The incoming assessment values.
	 * @param residentName The resident name.
	 * @param residents A map of residents.
	 * @param results The list of warning strings that results from this operation.
	 * 
	 * @throws HibernateException
	 * @throws ParseException if the transmitted birthdate date was invalid
	 */
	protected abstract void addPatient(final Map<String, String> assessmentData,
			final String residentName,
			final Map<String, Set<IPatient>> residents,
			final List<String> results) 
	throws HibernateException, ParseException;

	/**
	 * A convenience method for retrieving a patient pojo.
	 * 
	 * @param dbPk The unique identifier.
	 * 
	 * @return A matching patient pojo based on the query.
	 */
	public final Patient find(final String dbPk) throws SearchException {
		Assert.isNotNull(dbPk);
		return patDao.find(dbPk);
	}	

	/**
	 * A convenience method for retrieving patient pojos.
	 * 
	 * @param query A specified query
	 * @param properties The query properties
	 * @param resultTransformer A framewrok for transforming query results
	 * 
	 * @return A list of <code>Patient</code> objects based on the query.
	 */
	public final List<Patient> find(final IQuery query, final String[] properties, final ResultTransformer resultTransformer) throws SearchException {
		Assert.isNotNull(query);
		Assert.isNotNull(resultTransformer);

		List<Object[]> list = patDao.find(query, properties, resultTransformer);
		List<Patient> patientPojos = new ArrayList<Patient>();
		for (Object obj : list) {
			if (obj instanceof Patient) {
				patientPojos.add((Patient) obj);
			}
		}
		return patientPojos;
	}	
	
	/**
	 * Gets the calculated birthdate based upon the passed in birthdate data and sets the values in the newPatient.
	 * 
	 * @param strBirthDt string representation of the submitted birth date (year only, year and month, or full date)
	 * @param newPatient a patient represention of the incoming resident data; may be null.
	 * 
	 * @return the calculated birthdate
	 * @throws ParseException if there is a problem parsing the resident's birth date
	 */
	protected final String getCalculatedBirthdateAndSetBirthInfo(final String strBirthDt, Patient newPatient) throws ParseException {
		//Birthdate Calculator Object to get calculated birthdate
		final BirthdateCalculator birthdateCalculator = new BirthdateCalculator();
		String calculatedBirthdate;
		
		//Year only
		if (StringUtils.length(strBirthDt) == 4) {
			// Four characters are read as a year only, so the calculator fills in the month and
			// day.
			birthdateCalculator.calculateBirthDate(birthdateFormat.getFormattedDateString(strBirthDt, birthdateFormat.getSubmissionDatePattern(
					BirthdateSubmitCode.YEAR_ONLY.getValue()), birthdateFormat.getDisplayDatePattern(BirthdateSubmitCode.YEAR_ONLY.getValue())),
					ProductUtil.getActiveProduct());
			// The returned birthdate comes from the calculator whether or not a patient is given,
			// so a null patient still gets a value.
			calculatedBirthdate = birthdateCalculator.getBirthdate();
			if (newPatient != null) {
				// The calculator's result is expected in MM-dd-yyyy form, e.g. "04-26-2005".
				newPatient.setBirthDate(birthdateFormat.getDateFromString(birthdateCalculator.getBirthdate(), "MM-dd-yyyy"));
				newPatient.setBirthDateSubmitCode(birthdateCalculator.getBirthdateSubmitCode());
			}
		}
		else if (StringUtils.length(strBirthDt) == 6) {
			// Six characters are read as year and month.
			birthdateCalculator.calculateBirthDate(birthdateFormat.getFormattedDateString(strBirthDt, birthdateFormat.getSubmissionDatePattern(
					BirthdateSubmitCode.YEAR_MONTH.getValue()), birthdateFormat.getDisplayDatePattern(BirthdateSubmitCode.YEAR_MONTH.getValue())),
					ProductUtil.getActiveProduct());
			calculatedBirthdate = birthdateCalculator.getBirthdate();
			if (newPatient != null) {
				newPatient.setBirthDate(birthdateFormat.getDateFromString(birthdateCalculator.getBirthdate(), "MM-dd-yyyy"));
				newPatient.setBirthDateSubmitCode(birthdateCalculator.getBirthdateSubmitCode());
			}
		}
		else {
			// Any other length, including null or empty, is treated as a full date and may fail to
			// parse there.
			birthdateCalculator.calculateBirthDate(birthdateFormat.getFormattedDateString(strBirthDt,
					birthdateFormat.getSubmissionDatePattern(BirthdateSubmitCode.FULL_DATE.getValue()),
					birthdateFormat.getDisplayDatePattern(BirthdateSubmitCode.FULL_DATE.getValue())), ProductUtil.getActiveProduct());
			calculatedBirthdate = birthdateCalculator.getBirthdate();
			if (newPatient != null) {
				newPatient.setBirthDate(birthdateFormat.getDateFromString(birthdateCalculator.getBirthdate(), "MM-dd-yyyy"));
				newPatient.setBirthDateSubmitCode(birthdateCalculator.getBirthdateSubmitCode());
			}
		}
		
		return calculatedBirthdate;
	}	
	
	/**
	 * A convenience method for compare attributes of the database object and the incoming object.
	 * 
	 * @param validationMap attributes of UI
	 * @param patientPojo to be compare
	 * 
	 * @return sortedMap
	 */
	public final SortedMap<String, String[]> getChangedData(final Patient patientPojo, final Map<String, PropertyEditor> validationMap) throws Exception {
		Assert.isNotNull(validationMap);
		Assert.isNotNull(patientPojo);
		
		final PluginResourceManager prm = new PluginResourceManager();
		// The change comparison always uses the "Resident" model.
		final QMSProjectResources pr = prm.loadModelResources("Resident");
		final Model model = pr.getModel();
	
		return patDao.getChangedData(patientPojo, validationMap, model);
	}	
	
	/**
	 * A convenience method for retrieving the patient ID of the recent import operation.
	 *  
	 * @return The patient's ID, can be null.
	 */
	public final String getPatientId() { return this.patientID; }	
	
	/**
	 * Gets the first name from the assessment data.
	 * 
	 * @param assessmentData The data structure containing the various data contained in an assessment.
	 * 
	 * @return The first name.
	 */
	protected abstract String getFirstName(final Map<String, String> assessmentData);
	
	/**
	 * Gets the middle name from the assessment data.
	 * 
	 * @param assessmentData The data structure containing the various data contained in an assessment.
	 * 
	 * @return The middle name.
	 */
	protected abstract String getMiddleName(final Map<String, String> assessmentData);
	
	/**
	 * Gets the last name from the assessment data.
	 * 
	 * @param assessmentData The data structure containing the various data contained in an assessment.
	 * 
	 * @return The last name.
	 */
	protected abstract String getLastName(final Map<String, String> assessmentData);
	
	/**
	 * Gets the social security number from the assessment data.
	 * 
	 * @param assessmentData The data structure containing the various data contained in an assessment.
	 * 
	 * @return The social security number.
	 */
	protected abstract String getSocialSecurityNumber(final Map<String, String> assessmentData);
	
	/**
	 * Gets the patient model.
	 *  
	 * @return The "Resident" model of the current project.
	 */
	public final Model getPatientModel() {
		final Project p = ProjectUtils.getProject();
		org.brinorel.qms.project.Model projMod = null;
		// The first model named "Resident" wins.
		for (org.brinorel.qms.project.Model findTheProjMod : p.getModel()) { 
			if (StringUtils.equals(findTheProjMod.getName(), "Resident")) {
				projMod = findTheProjMod;
				break;
			}
		}
		final PluginResourceManager prm = new PluginResourceManager();		
		// When no model is named "Resident", projMod is still null when it reaches loadModel.
		return prm.loadModel(projMod);
	}
}
