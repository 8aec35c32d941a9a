package com.eldano.jraven.datatransfer.ui.i18n.internal;

import org.eclipse.osgi.util.NLS;

/**
 * The Class Messages provide NLS for Messages
 *
 */
public class Messages extends NLS {

	/** The Constant BUNDLE_NAME. */
	private static final String BUNDLE_NAME = "com.eldano.jraven.datatransfer.ui.i18n.internal.messages_en";
 
	/* initializing resources */
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	// ImportAssessmentsForm Messages
	public static String ImportAssessmentsForm_patientDataOptions_Group_label;
	/**
	 * Each field's name must match a key in the bundle; NLS fills these fields by name when the
	 * class loads.
	 */
	public static String ImportAssessmentsForm_patientDataOptions_suppressWarning_Button_label;
   /**
    * This text is used as the accessible description of the suppress-warning button.
    */
   public static String ImportAssessmentsForm_patientDataOptions_suppressWarning_accessible_message;
	
}
