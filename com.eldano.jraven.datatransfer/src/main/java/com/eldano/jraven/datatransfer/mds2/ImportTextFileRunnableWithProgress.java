package com.eldano.jraven.datatransfer.mds2;

import com.eldano.jraven.commons.mds2.adapter.DataFileConverter;
import com.eldano.jraven.commons.mds2.adapter.MDS2AdaptersManager;
import com.eldano.jraven.commons.mds2.adapter.impl.AssessmentAdapter;
import com.eldano.jraven.commons.mds2.adapter.impl.PatientAdapter;
import com.eldano.jraven.commons.mds2.adapter.impl.ProviderAdapter;
import com.eldano.jraven.commons.mds2.topic.ReasonForAssessmentCalculator;
import com.eldano.jraven.commons.mds2.vut.DataSpecFactory;
import com.eldano.jraven.commons.mds2.vut.SpecCollections;
import com.eldano.jraven.datatransfer.AbstractImportData;
import com.eldano.jraven.datatransfer.mds2.i18n.internal.Messages;
import com.eldano.jraven.topic.IReasonForAssessmentCalculator;
import com.eldano.qutf.admin.model.patient.IPatient;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.widgets.Display;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.hibernate.HibernateException;
import org.brinorel.qms.project.TimePeriod;
import org.brinorel.qms.security.ui.timeout.LoginTimeOutManager;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.util.PerspectiveUtils;
import org.brinorel.qms.util.ProjectUtils;

/**
 * This class defines a long running task that needs to be monitored for progress, the monitoring can be used to cancel the task, this class imports a text file into the
 * repository
 * 
 */
public class ImportTextFileRunnableWithProgress extends AbstractImportData implements IRunnableWithProgress {
	private String fileLocation = null;
	private String facId = null;
	private String facStCd = null;
	private boolean useUserFacInfo = false;
	private boolean markExported = false;
	private boolean doNotShowAddedPatientWarning = true;
	private boolean doNotShowVutWarnings = true;
	private List<String> vutResults = null;

	public ImportTextFileRunnableWithProgress(String fileLocation, String facId, String facStCd, boolean useUserFacInfo, boolean markExported, boolean doNotShowAddPatientWarning,
			boolean doNotShowVutWarnings, List<String> vutResults) {
		this.fileLocation = fileLocation;
		this.facId = facId;
		this.facStCd = facStCd;
		this.useUserFacInfo = useUserFacInfo;
		this.markExported = markExported;
		this.doNotShowAddedPatientWarning = doNotShowAddPatientWarning;
		this.doNotShowVutWarnings = doNotShowVutWarnings;
		this.vutResults = vutResults;
	}

	private void doAddPatient(IProgressMonitor monitor, Map<String, String> assessmentData, PatientAdapter patAdapter, ProviderAdapter provAdapter, Map<String, Set<IPatient>> providerPatientCache,
			String fName, String lName, String ssn) throws HibernateException {
		monitor.subTask(MessageFormat.format(Messages.ImportTextFileRunnableWithProgress_addingPatient_IProgressMonitor_message, new Object[] { fName, lName, ssn }));
		patAdapter.addPatient(assessmentData, provAdapter.getProviderId(), providerPatientCache, vutResults);
	}

	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		// 508 support
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		// The 508 flag is read from the session as a string, and only "true" in any case turns it
		// on; it drops the question icon from the add-patient dialog.
		boolean enableAccessibility = StringUtils.equalsIgnoreCase(Boolean.TRUE.toString(), (String) session.getAttribute("enable508features"));
		// use dynamic language approach to parse the MDS2 text file
		DataFileConverter fileConverter = new DataFileConverter();
		List<String> assessments = fileConverter.textFileToList(fileLocation);
		// first, get the first characer for the first assessment ... to determine if it's a Quarterly submission or batch submission?
		String entry = assessments.isEmpty() ? null : assessments.get(0);
		// A file whose first line is blank or missing is rejected before any spec loading; the log
		// gets the file name, a timestamp and the invalid-header message.
		boolean isValidAssessment = !StringUtils.isBlank(StringUtils.stripToEmpty(entry));
		if (!isValidAssessment) {
			vutResults.add(MessageFormat.format(Messages.ImportTextFileRunnableWithProgress_importingFile_message, new Object[] { fileLocation }));
			vutResults.add((new GregorianCalendar()).getTime().toString());
			vutResults.add(Messages.ImportTextFileRunnableWithProgress_importing_invalidHeader_message);
			return;
		}
		// determine if this a quarterly submission or batch submission?
		boolean isQW = !StringUtils.equalsIgnoreCase("A", StringUtils.substring(entry, 0, 1));
		// determine if this is NH or SWB from the second character
		boolean isNh = StringUtils.equals("0", StringUtils.substring(entry, 1, 2));
		String locations = (isNh ? "MDS2_NH_All.txt" : "MDS2_SWB_All.txt");
		String headerFacId = "";
		// Stays an empty immutable map if parsing fails, so FAC_ID lookups return null and
		// stripToEmpty turns them into "".
		Map<String, String> assessmentData = Collections.emptyMap();
		if (isQW) {
			// don't adjust the array list, then it is a single assessment
			try {
				assessmentData = fileConverter.assessmentStringToMap(entry, locations);
			} catch (Exception e) {
				ExceptionHandler.handleException(e, this.getClass().getName(), false);
			}

		} else {
			// load the header record using the property file
			try {
				assessmentData = fileConverter.assessmentStringToMap(entry, "MDS2_SWB_header.txt");
			} catch (Exception e) {
				ExceptionHandler.handleException(e, this.getClass().getName(), false);
			}
			headerFacId = StringUtils.stripToEmpty(assessmentData.get("FAC_ID"));
			// After the header and a trailing Z footer are removed, only assessment rows remain;
			// for example 12 lines with header and footer leave 10 rows to import.
			assessments.remove(0);
			// test for the footer record
			if (!assessments.isEmpty()) {
				String footerTest = StringUtils.stripToEmpty(assessments.get(assessments.size() - 1));
				if (StringUtils.length(footerTest) > 0 && StringUtils.equalsIgnoreCase("Z", StringUtils.substring(footerTest, 0, 1))) {
					// this is the footer
					assessments.remove(assessments.size() - 1);
				}
			}
		}
		int numOfAssessments = assessments.size();
		// Total work is unknown, so worked(1) calls only show activity and never a percentage.
		monitor.beginTask(MessageFormat.format(Messages.ImportTextFileRunnableWithProgress_importingFile_message, new Object[] { fileLocation }), IProgressMonitor.UNKNOWN);
		monitor.subTask(Messages.ImportTextFileRunnableWithProgress_loadingDataSubmissionSpecs_message);
		SpecCollections specs = DataSpecFactory.getDataSpecCollections();
		specs.loadSpecCollections();
		monitor.worked(1);
		// now check the facility identified on the header against the facility
		// identified for import by the user
		vutResults.add(MessageFormat.format(Messages.ImportTextFileRunnableWithProgress_importingFile_message, new Object[] { fileLocation }));
		vutResults.add((new GregorianCalendar()).getTime().toString());
		vutResults.add("");
		String firstAssessmentFacId = StringUtils.stripToEmpty(assessmentData.get("FAC_ID"));
		String firstAssessmentFacSt = StringUtils.stripToEmpty(assessmentData.get("FAC_ST"));
		// without a header record the user can't set import values
		if (isQW && !StringUtils.isBlank(firstAssessmentFacId)) {
			// use the values from the first assessment and skip use of user
			// facility info
			useUserFacInfo = false;
			facId = firstAssessmentFacId;
			facStCd = firstAssessmentFacSt;
		}
		try {
			// now check the facility id, state cd and facility name against the
			// provider
			ProviderAdapter mds2ProvAdapter = MDS2AdaptersManager.getProviderAdapter();
			PatientAdapter mds2PatAdapter = MDS2AdaptersManager.getPatientAdapter();
			// Nothing is imported unless the facility identifiers pass; the done message is then
			// not logged, but a cancel is still reported below.
			if (mds2ProvAdapter.isValidFacilityIdentifiers(assessmentData, facId, facStCd, useUserFacInfo, vutResults, null)) {
				String provType = mds2ProvAdapter.getFacilityType();
				// currentCount is inherited state; starting the index from it lets a second run on
				// the same instance resume past rows already counted, and it is incremented once
				// per loop pass, including skipped blank rows.
				int index = currentCount;
				Map<String, Set<IPatient>> providerPatientCache = new HashMap<String, Set<IPatient>>();
				while (!monitor.isCanceled() && (index < numOfAssessments)) {
					// notify the timer
					LoginTimeOutManager.newInstance().updateLastActivityTime();
					currentCount++;
					monitor.setTaskName(MessageFormat.format(Messages.ImportTextFileRunnableWithProgress_processingNofTotalFiles_message, new Object[] { String.valueOf(currentCount),
							Integer.valueOf(numOfAssessments) }));
					try {
						// If parsing fails below, the row is logged and skipped.
						entry = assessments.get(index);
						// process the assessment data, only if an entry exists
						if (StringUtils.isBlank(entry)) {
							// Blank rows advance without calling worked(1), so the progress tick
							// count can fall short of numOfAssessments.
							index++;
							continue;
						}
						assessmentData = fileConverter.assessmentStringToMap(entry,
								("MDS2_" + (StringUtils.equals("2", provType) ? "SWB" : "NH") + "_All.txt"));
					} catch (Exception e) {
						ExceptionHandler.handleException(e, this.getClass().getName(), false);
						monitor.worked(1);
						index++;
						continue;
					}
					// before checking if valid patient, check if an inactivation
					// import, if it is, skip the check
					IReasonForAssessmentCalculator reasonCalculator = new ReasonForAssessmentCalculator();
					// Inactivation rows are logged and skipped before any patient matching.
					boolean isInactivation = reasonCalculator.isInactivation(assessmentData);
					String fname = mds2PatAdapter.getFirstName(assessmentData);
					String lname = mds2PatAdapter.getLastName(assessmentData);
					String ssn = mds2PatAdapter.getSocialSecurityNumber(assessmentData);
					if (isInactivation) {
						vutResults.add(MessageFormat.format(Messages.ImportTextFileRunnableWithProgress_skippingInactivationImport_message, new Object[] { fname, lname, ssn }));
						vutResults.add("");
						monitor.worked(1);
						index++;
						continue;
					}
					// check if an NH Sub Req import not being at the top level
					// then skip the check
					if (isNh) {
						// this check is being made to determine if an MDS2.0
						// NH file being imported
						// if that's left blank or is 1, skip the assessment
						String nhSubReqVal = StringUtils.stripToNull(assessmentData.get("SUB_REQ"));
						// A missing or blank SUB_REQ counts the same as "1" and the row is
						// skipped.
						boolean isNhSubReqEqual1 = (nhSubReqVal == null ? true : StringUtils.equals(nhSubReqVal, "1"));
						if (isNhSubReqEqual1) {
							vutResults.add(MessageFormat.format(Messages.ImportTextFileRunnableWithProgress_skippingNhSubReqImport_message, new Object[] { fname, lname, ssn }));
							vutResults.add("");
							monitor.worked(1);
							index++;
							continue;
						}
					} else {
						// this check is being made to determine that the
						// MDS2.0 SWB
						// file being imported is at the appropriate level to
						// import into
						// the repository
						String sbSubReqVal = StringUtils.stripToNull(assessmentData.get("SB_SUB_REQ"));
						// A missing or blank SB_SUB_REQ counts the same as "0" and the row is
						// skipped.
						boolean isSbSubReqEqual0 = (sbSubReqVal == null ? true : StringUtils.equals(sbSubReqVal, "0"));
						if (isSbSubReqEqual0) {
							vutResults.add(MessageFormat.format(Messages.ImportTextFileRunnableWithProgress_skippingSbSubReqImport_message, new Object[] { fname, lname, ssn }));
							vutResults.add("");
							monitor.worked(1);
							index++;
							continue;
						}
					}
					monitor.subTask(MessageFormat.format(Messages.ImportTextFileRunnableWithProgress_fNameLNameSsn_message, new Object[] { fname, lname, ssn }));
					// check if this assessment's Facility ID is the same as the
					// Facility Id on the header if present
					String assessmentFacId = StringUtils.stripToEmpty(assessmentData.get("FAC_ID"));
					// Batch rows must match the header facility id and single-assessment rows the
					// first row's id, case-insensitively; an empty id on both sides also counts as
					// a match.
					if (isQW) {
						// then assessment data should be compared to the first
						// assessment
						if (!StringUtils.equalsIgnoreCase(assessmentFacId, firstAssessmentFacId)) {
							vutResults.add(MessageFormat.format(Messages.ImportTextFileRunnableWithProgress_skippingImportFirstAndAssessmentFacIdsAreDifferent_message, new Object[] { fname,
									lname, ssn }));
							vutResults.add("");
							monitor.worked(1);
							index++;
							continue;
						}
					} else {
						// assessment data should be compared to the header
						if (!StringUtils.equalsIgnoreCase(assessmentFacId, headerFacId)) {
							vutResults.add(MessageFormat.format(Messages.ImportTextFileRunnableWithProgress_skippingImportHeaderAndAssessmentFacIdsAreDifferent_message, new Object[] {
									fname, lname, ssn }));
							vutResults.add("");
							monitor.worked(1);
							index++;
							continue;
						}
					}
					AssessmentAdapter mds2AssessmentAdapter = MDS2AdaptersManager.getAssessmentAdapter();
					// it's a valid provider facility, so it's ok to continue to
					// check the residents
					// add the first name, last name, ssn, and dob .. if it does
					// not exist
					boolean isResidentMatch = mds2PatAdapter.isResidentMatch(assessmentData, providerPatientCache, vutResults, null);
					// Stays false when the resident is new or the duplicate check throws, so such
					// rows still go on to addAssessment.
					boolean isDuplicateAssessment = false;
					if (isResidentMatch) {
						try {
							// check for a duplicate assessment with the exact
							// same
							// information
							isDuplicateAssessment = mds2AssessmentAdapter.isDuplicate(assessmentData, mds2PatAdapter.getPatientId(), vutResults, null);
						} catch (Exception e) {
							ExceptionHandler.handleException(e, this.getClass().getName(), false);
						}
					} else {
						if (!doNotShowAddedPatientWarning) {
							// then show the common add patient dialog
							Display currentDisplay = Display.getCurrent();
							Display defaultDisplay = Display.getDefault();
							MessageDialog dialog = new MessageDialog(currentDisplay != null ? currentDisplay.getActiveShell() : defaultDisplay.getActiveShell(),
									Messages.ImportTextFileRunnableWithProgress_newPatientAdd_MessageDialog_title, null, MessageFormat.format(
											Messages.ImportTextFileRunnableWithProgress_newPatientBeingAdded_MessageDialog_message, new Object[] {
													mds2ProvAdapter.getProviderInfo(), fname, lname, ssn }),
									(enableAccessibility ? MessageDialog.NONE : MessageDialog.QUESTION), new String[] { JFaceResources.getString("yes"), JFaceResources.getString("no"),
											JFaceResources.getString("cancel") }, 0);
							// open() returns the index of the pressed button: 0 yes, 1 no, 2 cancel
							int doAddPatient = dialog.open();
							if (doAddPatient == 2) {
								// Setting the monitor canceled ends the loop here and makes the
								// cancel branch below throw InterruptedException.
								monitor.setCanceled(true);
								break;
							} else if (doAddPatient != 0) {
								vutResults.add(Messages.ImportTextFileRunnableWithProgress_newPatientAddedDenied_MessageDialog_message);
								vutResults.add("");
								monitor.worked(1);
								index++;
								continue;
							} else if (doAddPatient == 0) {
								// Add the patient
								doAddPatient(monitor, assessmentData, mds2PatAdapter, mds2ProvAdapter, providerPatientCache, fname, lname, ssn);
							}
						} else {
							// don't show the add patient dialog
							doAddPatient(monitor, assessmentData, mds2PatAdapter, mds2ProvAdapter, providerPatientCache, fname, lname, ssn);
						}
					}
					// now create the assessment and schedule, need the time
					// period
					TimePeriod timePeriod = ProjectUtils.findTimeFrameForVersion("2.0");
					if (!isDuplicateAssessment) {
						AssessmentAdapter assessmentAdapter = MDS2AdaptersManager.getAssessmentAdapter();
						monitor.subTask(MessageFormat.format(Messages.ImportTextFileRunnableWithProgress_addingAssessmentsForPatient_IProgressMonitor_message, new Object[] { fname, lname,
								ssn, assessmentAdapter.getISC(assessmentData, timePeriod, vutResults) }));
						try {
							mds2AssessmentAdapter.setAmstStr(entry);
							mds2AssessmentAdapter.setAsmtLineNumber(index);
							mds2AssessmentAdapter.setFacStCd(facStCd);
							try {
								// facStCd doubles as a spec file name, for example a state code of
								// "XX" loads "XX.txt"; failures here are ignored so the assessment
								// is still added.
								fileConverter.populateCollectionFromAssessmentData(assessmentData, entry, facStCd + ".txt");
							} catch (Exception e) {
								// ignore exception
							}
							mds2AssessmentAdapter.addAssessment(assessmentData, null, mds2PatAdapter.getPatientId(), markExported, doNotShowVutWarnings, vutResults, Boolean.FALSE, timePeriod);
							// The count is read from one adapter instance while addAssessment runs
							// on another; the total is summed and reset after each row so it does
							// not carry over.
							importCount += assessmentAdapter.getImportCount();
							assessmentAdapter.resetImportCount();
						} catch (Exception e) {
							ExceptionHandler.handleException(e, this.getClass().getName(), false);
						}
					}
					monitor.worked(1);
					index++;
				}
				vutResults.add(Messages.ImportTextFileRunnableWithProgress_importDone_message);
			}
			monitor.done();
			// Cancellation is reported by throwing InterruptedException after logging it, which is
			// how IRunnableWithProgress signals a cancel to its caller.
			if (monitor.isCanceled()) {
				vutResults.add(Messages.ImportTextFileRunnableWithProgress_importCanceled_message);
				vutResults.add("");
				isCanceled = true;
				throw new InterruptedException(Messages.ImportTextFileRunnableWithProgress_importCanceled_message);
			}
		} catch (HibernateException | ParseException e) {
			ExceptionHandler.handleException(e, this.getClass().getName(), false);
			// Database and parse failures are logged and then also surface to the caller as
			// InterruptedException with the original message.
			throw new InterruptedException(e.getMessage());
		}
	}
}
