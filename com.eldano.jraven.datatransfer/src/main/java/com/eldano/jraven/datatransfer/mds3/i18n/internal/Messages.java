/*
 * Holds the localized texts for a zip file import, which Eclipse NLS loads into the public static
 * fields when the class is first initialized. Callers read each message straight from its field.
 */
package com.eldano.jraven.datatransfer.mds3.i18n.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	
	/**
	 * The name already ends in _en, so that English properties file is the base bundle NLS loads.
	 */
	private static final String BUNDLE_NAME_EN = "com.eldano.jraven.datatransfer.mds3.i18n.internal.messages_en"; //$NON-NLS-1$

	/**
	 * Each field name must match a key in the bundle exactly, since NLS assigns values by name. A
	 * field with no matching key gets a missing-message placeholder instead of its text.
	 */
	public static String ImportZipFileRunnableWithProgress_importing_message;
	public static String ImportZipFileRunnableWithProgress_loadingDataSpecs_message;
	public static String ImportZipFileRunnableWithProgress_processingNumofTotalFiles_message;
	public static String ImportZipFileRunnableWithProgress_skippedFile_message;
	public static String ImportZipFileRunnableWithProgress_importCanceled_message;
	public static String ImportZipFileRunnableWithProgress_importFailed_message;
	public static String ImportZipFileRunnableWithProgress_importFatalErrorsSettingStatusToX_report_message;
	public static String ImportZipFileRunnableWithProgress_patientReport_message;
	public static String ImportZipFileRunnableWithProgress_newPatientAdd_MessageDialog_title;
	public static String ImportZipFileRunnableWithProgress_newPatientBeingAdded_MessageDialog_message;
	public static String ImportZipFileRunnableWithProgress_newPatientAddedDenied_MessageDialog_message;
	public static String ImportZipFileRunnableWithProgress_addingPatient_IProgressMonitor_message;
	public static String ImportZipFileRunnableWithProgress_addingAssessmentsForPatient_IProgressMonitor_message;
	public static String ImportZipFileRunnableWithProgress_validationResultsPassed_message;

	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME_EN, Messages.class);
	}
}
