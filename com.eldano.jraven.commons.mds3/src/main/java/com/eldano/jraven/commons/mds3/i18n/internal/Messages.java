/*
 * Holds localized message texts for this bundle as public static String fields. The static
 * initializer has Eclipse NLS load the properties bundle named by BUNDLE_NAME when the class is
 * loaded, and assigns each field the value whose key equals the field's name. A field with no
 * matching key gets a placeholder text from NLS instead of its message.
 */
package com.eldano.jraven.commons.mds3.i18n.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle. Renaming a field requires renaming its key in that
	 * bundle.
	 */
	private static final String BUNDLE_NAME = "com.eldano.jraven.commons.mds3.i18n.internal.messages_en";

	public static String dateFormattingParsingError_message;
	public static String fatalErrorsSettingStatustoX_report_message;
	public static String AssessmentAdapter_importGenderDashMsgWarn_report_message;
	public static String AssessmentAdapter_importEdit3676_report_message;
	public static String AssessmentAdapter_importIsDuplicateAssessment_report_message;
	public static String AssessmentAdapter_importIsOutOfDateAssessment_report_message;
	public static String AssessmentAdapter_noIdentifier_message;
	public static String DataFileConverter_unreadLine_report_message;
	
	public static String SpecCollections_validationResults_report_message;
	public static String SpecCollections_validationResultsPassed_report_message;
	public static String SpecCollections_ErrorItemValueIDText_report_message;
	public static String SpecCollections_WarningItemValueIDText_report_message;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
