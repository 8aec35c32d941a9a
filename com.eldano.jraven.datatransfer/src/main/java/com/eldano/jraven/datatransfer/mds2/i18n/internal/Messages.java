/*
 * Holds localized strings for a text-file import: progress texts, skip notices, and the dialog
 * texts shown when a patient is added. The values live in public static fields that Eclipse NLS
 * fills once, when the class is first initialized.
 */
package com.eldano.jraven.datatransfer.mds2.i18n.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle; NLS resolves it on the class path, so it must match the
	 * package path of the properties file.
	 */
	private static final String BUNDLE_NAME_EN = "com.eldano.jraven.datatransfer.mds2.i18n.internal.messages_en"; //$NON-NLS-1$

	/**
	 * Each field name must equal a key in the bundle, because NLS assigns values by field name;
	 * the fields stay non-final so NLS can write them.
	 */
	public static String ImportTextFileRunnableWithProgress_importingFile_message;
	public static String ImportTextFileRunnableWithProgress_importing_invalidHeader_message;
	public static String ImportTextFileRunnableWithProgress_loadingDataSubmissionSpecs_message;
	public static String ImportTextFileRunnableWithProgress_processingNofTotalFiles_message;
	public static String ImportTextFileRunnableWithProgress_skippingInactivationImport_message;
	public static String ImportTextFileRunnableWithProgress_skippingNhSubReqImport_message;
	public static String ImportTextFileRunnableWithProgress_skippingSbSubReqImport_message;
	public static String ImportTextFileRunnableWithProgress_fNameLNameSsn_message;
	public static String ImportTextFileRunnableWithProgress_skippingImportFirstAndAssessmentFacIdsAreDifferent_message;
	public static String ImportTextFileRunnableWithProgress_skippingImportHeaderAndAssessmentFacIdsAreDifferent_message;

	public static String ImportTextFileRunnableWithProgress_newPatientAdd_MessageDialog_title;
	public static String ImportTextFileRunnableWithProgress_newPatientBeingAdded_MessageDialog_message;
	public static String ImportTextFileRunnableWithProgress_newPatientAddedDenied_MessageDialog_message;

	public static String ImportTextFileRunnableWithProgress_addingPatient_IProgressMonitor_message;
	public static String ImportTextFileRunnableWithProgress_addingAssessmentsForPatient_IProgressMonitor_message;

	public static String ImportTextFileRunnableWithProgress_importDone_message;
	public static String ImportTextFileRunnableWithProgress_importCanceled_message;

	static {
		// initialize resource bundle
		NLS.initializeMessages(Messages.BUNDLE_NAME_EN, Messages.class);
	}
}
