package com.eldano.jraven.datatransfer.mds3;

import com.eldano.jraven.commons.mds3.adapter.MDS3AdaptersManager;
import com.eldano.jraven.commons.mds3.adapter.impl.AssessmentAdapter;
import com.eldano.jraven.commons.mds3.adapter.impl.PatientAdapter;
import com.eldano.jraven.commons.mds3.adapter.impl.ProviderAdapter;
import com.eldano.jraven.commons.mds3.topic.AssessmentStacker;
import com.eldano.jraven.commons.mds3.vut.DataSpecFactory;
import com.eldano.jraven.commons.mds3.vut.SpecCollections;
import com.eldano.jraven.datatransfer.AbstractImportData;
import com.eldano.jraven.datatransfer.helpers.LoadXMLFile;
import com.eldano.jraven.datatransfer.mds3.i18n.internal.Messages;
import com.eldano.jraven.topic.AbstractAssessmentStacker;
import com.eldano.jraven.topic.state.AssessmentStatus;
import com.eldano.qutf.admin.model.patient.IPatient;
import com.eldano.qutf.admin.text.patient.SocialSecurityNumberFormat;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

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

/**
 * Imports zip files containing XML. Not all files in the zip file are
 * expected to end with the extension .xml; other files are skipped. This
 * class does not extract the zip files, rather it processes them file by
 * file, treating each XML file as the data of one patient.
 */
public class ImportZipFileRunnableWithProgress extends AbstractImportData
		implements IRunnableWithProgress {
	private ZipFile zipFile = null;
	private String userSelectedFacId = null;
	private String userSelectedFacStCd = null;
	private boolean useUserSelectedFacInfo = false;
	private boolean markExportedStatus = false;
	private boolean doNotShowAddedPatientWarning = false;
	private boolean doNotShowVutWarnings = false;
	/**
	 * The empty list returned by Collections.emptyList() cannot be modified; the constructor must
	 * supply a list that accepts add and remove, since run writes its report into it.
	 */
	private List<String> vutResults = Collections.emptyList();
	private final SpecCollections sc = DataSpecFactory.getDataSpecCollections();
	private final PatientAdapter patientAdapter = MDS3AdaptersManager
			.getPatientAdapter();

	/**
	 * @param zf
	 *            java.util.zip.ZipFile
	 */
	public ImportZipFileRunnableWithProgress(final ZipFile zf,
			final String selectedFacId, final String selectedFacStCd,
			final boolean useSelectedFacInfo,
			final boolean markExportedStatusIn,
			final boolean doNotShowAddedPatientWarn,
			final boolean doNotShowVutWarn, final List<String> vr) {
		super();
		this.zipFile = zf;
		this.userSelectedFacId = selectedFacId;
		this.userSelectedFacStCd = selectedFacStCd;
		this.useUserSelectedFacInfo = useSelectedFacInfo;
		this.markExportedStatus = markExportedStatusIn;
		this.doNotShowAddedPatientWarning = doNotShowAddedPatientWarn;
		this.doNotShowVutWarnings = doNotShowVutWarn;
		this.vutResults = vr;
	}

	/**
	 * Reports the patient on the monitor and adds the patient.
	 * 
	 * @param monitor
	 *            IProgressMonitor
	 * @param xmlData
	 *            Map<String, String>
	 */
	private void doAddPatient(final IProgressMonitor monitor,
			final Map<String, String> xmlData,
			final PatientAdapter patAdapter,
			final ProviderAdapter provAdapter,
			final Map<String, Set<IPatient>> provPatCache)
			throws HibernateException, ParseException {
		final String fName = StringUtils.stripToEmpty(xmlData.get("A0500A"));
		final String lName = StringUtils.stripToEmpty(xmlData.get("A0500C"));
		final SocialSecurityNumberFormat ssnf = new SocialSecurityNumberFormat();
		final String ssn = ssnf.format(StringUtils.stripToEmpty(xmlData.get("A0600A")));

		// The SSN is formatted by SocialSecurityNumberFormat for the progress text only;
		// addPatient receives the raw xmlData.
		monitor.subTask(MessageFormat.format(Messages.ImportZipFileRunnableWithProgress_addingPatient_IProgressMonitor_message, fName, lName, ssn));
		patAdapter.addPatient(xmlData, provAdapter.getProviderId(), provPatCache, vutResults);
	}
	
	/**
	 * @param thisAssessmentValidationResults List<String>
	 * @param haveEditErrors boolean
	 * @return isTooFatalToImport boolean
	 */
	private final boolean isTooFatalToImport(final List<String> thisAssessmentValidationResults
										   , final boolean haveEditErrors) {
		// Without edit errors this returns false and the messages are still copied into vutResults
		// and cleared.
		boolean isTooFatalToImport = false;
		//if edit error found check result messages for Item: A0410 or other errors to see if there are fatal errors
		if (haveEditErrors) {
			for (String errMsg : thisAssessmentValidationResults) {
				if (StringUtils.contains(errMsg, "ERROR") || StringUtils.contains(errMsg, "FATAL")) {
					if (StringUtils.contains(errMsg, "Item: A0410")) {
						// An A0410 error with either of these two codes stops the import; any
						// other A0410 message is passed over and the scan moves on to the next
						// message.
						if (StringUtils.contains(errMsg, "-3676")
								|| StringUtils.contains(errMsg, "-3853")) {
							//if a fatal error found in A0410 exit the loop and know to import is fatal
							isTooFatalToImport = true;
							break;
						}
						continue;
					} else {
						//if any other errors are found set to fatal
						isTooFatalToImport = true;
						break;
					}
				}
			}
		}
		//for errors at this level add message to vut results for reporting
		if (isTooFatalToImport) {
			// The failure note goes into vutResults ahead of the messages that caused it, so the
			// report reads as a heading followed by its details.
			vutResults.add(Messages.ImportZipFileRunnableWithProgress_importFailed_message);
		}
		// The messages of this assessment are always appended to vutResults, fatal or not, and the
		// list is cleared afterwards, so it must be owned by the caller and reused only once per
		// assessment.
		vutResults.addAll(thisAssessmentValidationResults);
		//clear the message List so the next assessment can add its results.
		thisAssessmentValidationResults.clear();
		return isTooFatalToImport;
	}	

	@Override
	public void run(final IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException {

		try {
			final Display theDisplay = ((Display.getCurrent() != null) ? Display
					.getCurrent() : Display.getDefault());
			final int numOfFiles = zipFile.size();
			String progressMessage = MessageFormat.format(Messages.ImportZipFileRunnableWithProgress_importing_message, zipFile.getName());
			// The total is unknown because only .xml entries are imported; progress is shown as
			// counted text instead of a percentage.
			monitor.beginTask(progressMessage, IProgressMonitor.UNKNOWN);
			vutResults.add(progressMessage);
			vutResults.add(Calendar.getInstance().getTime().toString());
			vutResults.add("");
			monitor.subTask(Messages.ImportZipFileRunnableWithProgress_loadingDataSpecs_message);
			// The specs must be loaded before appendEW validates the first file.
			sc.loadSpecCollections();
			final Enumeration<? extends ZipEntry> zippedXmls = zipFile.entries();
			final Map<String, Set<IPatient>> providerPatientCache = new HashMap<>();
			final List<String> thisAssessmentValidationResults = new ArrayList<>();
			ZipEntry ze = null;
			String xmlFilename = null;
			String xmlFileExt = null;
			InputStream xmlFileStream = null;
			Map<String, String> xmlData = null;
			TimePeriod specTimePeriod = null;
			String fName = null;
			String lName = null;
			String ssn = null;
			final ProviderAdapter provAdapter = MDS3AdaptersManager.getProviderAdapter();
			final AssessmentAdapter assessmentAdapter = MDS3AdaptersManager.getAssessmentAdapter();
			boolean residentMatched = false;
			boolean isValidFacilityInfo = false;
			boolean isDuplicateAssessment = true;
			
			while (zippedXmls.hasMoreElements() && !monitor.isCanceled()) {
				// Pumping the UI event queue on each entry keeps the window responsive and lets
				// the dialog below and the cancel button work while the import runs.
				theDisplay.readAndDispatch();
				// A long import counts as user activity, which keeps the login timeout from firing
				// partway through.
				LoginTimeOutManager.newInstance().updateLastActivityTime();
				ze = zippedXmls.nextElement();
				xmlFilename = ze.getName();
				// The count covers every zip entry, skipped or not, to match numOfFiles, which
				// counts every entry as well.
				++this.currentCount;
				monitor.setTaskName(MessageFormat.format(Messages.ImportZipFileRunnableWithProgress_processingNumofTotalFiles_message, this.currentCount, numOfFiles));
				// For names shorter than four characters, StringUtils.substring counts the
				// negative start from the end, so the comparison is made against the whole name.
				xmlFileExt = StringUtils.substring(xmlFilename, xmlFilename.length() - 4);
				if (StringUtils.equalsIgnoreCase(xmlFileExt, ".xml")) { 
					xmlFileStream = zipFile.getInputStream(ze);
					xmlData = LoadXMLFile.loadXMLAsMap(xmlFileStream);
					
					//check VUT first to ensure assessment is importable

					fName = patientAdapter.getFirstName(xmlData);
					lName = patientAdapter.getLastName(xmlData);
					ssn = patientAdapter.getSocialSecurityNumber(xmlData);
					/** 
					 *  Validate the assessment; the messages for this assessment are collected
					 *  in thisAssessmentValidationResults.
					 */
					final boolean haveEditErrors = sc.appendEW(zipFile.getInputStream(ze),
							MessageFormat.format("{0}, {1} {2}",  lName, fName, ssn),
							doNotShowVutWarnings, false, thisAssessmentValidationResults);
					
					//immediately check error message(s)
					//if thisAssessmentValidationResults contains fatal errors skip this file, else continue
					if (isTooFatalToImport(thisAssessmentValidationResults, haveEditErrors)) {
						//the assessment is not imported, so remove the status message if it exists
						String statusMsg = MessageFormat.format(Messages.ImportZipFileRunnableWithProgress_importFatalErrorsSettingStatusToX_report_message, AssessmentStatus.EDIT_ERRORS.toString());
						// Once this file is skipped, the EDIT_ERRORS status line no longer
						// applies, so it is taken out of the report. Only the first matching entry
						// is removed.
						if (vutResults.contains(statusMsg)) {
							vutResults.remove(statusMsg);
						}
						continue;
					}
					
					specTimePeriod = assessmentAdapter.getMDS3TimePeriod(xmlData, vutResults);

					progressMessage = MessageFormat.format(Messages.ImportZipFileRunnableWithProgress_patientReport_message, fName, lName, ssn);
					vutResults.add(progressMessage);
					monitor.subTask(progressMessage);
					isValidFacilityInfo = provAdapter.isValidFacilityIdentifiers(
							xmlData, userSelectedFacId,
							userSelectedFacStCd, this.useUserSelectedFacInfo,
							vutResults, specTimePeriod);
					// It starts as true so that the check below removes the "passed" message
					// whenever the facility is invalid and the duplicate check never runs.
					isDuplicateAssessment = true; //default to true to use later to only continue if not a duplicate
					if (isValidFacilityInfo) {

						final String providerID = provAdapter.getProviderId();
						residentMatched = patientAdapter.isResidentMatch(xmlData, providerPatientCache, vutResults, providerID);
						if (!residentMatched) {
							//resident is not already in the DB so if ok to add, add them, else deny
							if (!doNotShowAddedPatientWarning) {

								final MessageDialog md = new MessageDialog(theDisplay.getActiveShell(),
									Messages.ImportZipFileRunnableWithProgress_newPatientAdd_MessageDialog_title, null,
									MessageFormat.format(Messages.ImportZipFileRunnableWithProgress_newPatientBeingAdded_MessageDialog_message, provAdapter.getProviderInfo(), fName, lName),
									MessageDialog.QUESTION, new String[] { JFaceResources.getString("yes"),
													JFaceResources.getString("no"),
													JFaceResources.getString("cancel") }, 0) {
									// With shell close disabled, the dialog can only return 0, 1
									// or 2, so the else branch below always means Cancel.
									@Override
									protected boolean canHandleShellCloseEvent() {
										// disables red x on window manager
										return false;
									}
								};
								final int doAddPatient = md.open(); // 0 yes, 1 no
																	// (this user), 2
																	// cancel
																	// (rest of
																	// files)
								if (doAddPatient == 0) {
									doAddPatient(monitor, xmlData, patientAdapter,
											provAdapter, providerPatientCache);
								} else if (doAddPatient == 1) {
									vutResults.add(Messages.ImportZipFileRunnableWithProgress_newPatientAddedDenied_MessageDialog_message);
									vutResults.add("");

									// The patient was declined, so this file imports nothing; the
									// "passed" line is dropped and the loop continues before the
									// duplicate check and the cleanup at the end of the body.
									if (vutResults.contains(Messages.ImportZipFileRunnableWithProgress_validationResultsPassed_message)) {
										//since validation result passed entry was added remove it now
										vutResults.remove(Messages.ImportZipFileRunnableWithProgress_validationResultsPassed_message);
									}
									// if a patient is rejected being added
									// remove the VUT passed message
									continue;
								} else {
									// Cancel marks the monitor as cancelled and leaves the loop at
									// once, so the files left in the zip are never read; the check
									// after the loop then raises the cancel.
									monitor.setCanceled(true);
									break;
								}

							} else {
								// if not alerting that patient is being added, then add him
								doAddPatient(monitor, xmlData, patientAdapter,
										provAdapter, providerPatientCache);
							}
						}

						// now a patient exists check if they have already been
						// imported.
						isDuplicateAssessment = assessmentAdapter.isDuplicate(
								xmlData, patientAdapter.getPatientId(),
								vutResults, specTimePeriod);

						if (!isDuplicateAssessment) {
							monitor.subTask(MessageFormat.format(Messages.ImportZipFileRunnableWithProgress_addingAssessmentsForPatient_IProgressMonitor_message,
										fName, lName, ssn));
						assessmentAdapter.addAssessment(xmlData,
								zipFile.getInputStream(ze),
								patientAdapter.getPatientId(), this.markExportedStatus,
								this.doNotShowVutWarnings, vutResults, haveEditErrors,
								specTimePeriod);
							// The adapter's count is added to the running total and then reset, so
							// each assessment is counted only once.
							importCount += assessmentAdapter.getImportCount();

							assessmentAdapter.resetImportCount();

							//insert computation of stacking
							try {
								AbstractAssessmentStacker stacker = new AssessmentStacker();
								stacker.stackRecords(xmlData, patientAdapter.getPatientId(), this.markExportedStatus);
							} catch (final Exception stackingException) {
								ExceptionHandler.handleException(stackingException, this.getClass().getName(), false);
							}
							
						}
					}
					
					// The "passed" message stays in the report only if the assessment was actually
					// added; an invalid facility or a duplicate removes one copy of it.
					if ((!isValidFacilityInfo || isDuplicateAssessment)
							&& vutResults.contains(Messages.ImportZipFileRunnableWithProgress_validationResultsPassed_message)) {
						// if the facility info is not valid or the
						// assessment is a duplicate, remove the
						// validation passed message
						vutResults.remove(Messages.ImportZipFileRunnableWithProgress_validationResultsPassed_message);
					}
					
					//release references so the data of this file can be garbage collected
					ze = null;
					xmlFilename = null;
					xmlFileExt = null;
					xmlFileStream = null;
					// xmlData is emptied as well as released because the cache or adapters may
					// still hold references to the map.
					if (!xmlData.isEmpty()) {
						xmlData.clear();
					}
					xmlData = null;
					specTimePeriod = null;
					fName = null;
					lName = null;
					ssn = null;					
					
				} else {
					vutResults.add(MessageFormat.format(Messages.ImportZipFileRunnableWithProgress_skippedFile_message, xmlFilename));
					vutResults.add("");
				}
			}
			monitor.done();
			providerPatientCache.clear();
			if (monitor.isCanceled()) {
				this.isCanceled = true;
				vutResults.add(Messages.ImportZipFileRunnableWithProgress_importCanceled_message);
				vutResults.add("");
				// Throwing here is caught by the outer catch below and thrown again as a new
				// InterruptedException with the same message; the cancel message has already been
				// added to vutResults.
				throw new InterruptedException (Messages.ImportZipFileRunnableWithProgress_importCanceled_message);
			}
		} catch (final Exception e) {
			ExceptionHandler.handleException(e, this.getClass().getName(), false);
			// Every failure inside the loop, including the cancel signal thrown above, is reported
			// through the ExceptionHandler and then rethrown as an InterruptedException carrying
			// only its message, so a caller sees both a cancel and an error as an interrupt.
			throw new InterruptedException(e.getMessage());
		}

	}

}
