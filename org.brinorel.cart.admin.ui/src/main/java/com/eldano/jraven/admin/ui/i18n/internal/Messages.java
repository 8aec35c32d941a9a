/*
 * Holds the localized strings for the admin editors as public static fields. The static block has
 * NLS load the named bundle and assign each field the value whose key equals the field's name, so
 * a field is usable only after the class has loaded.
 */
package com.eldano.jraven.admin.ui.i18n.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * The base name already ends in the en_US suffix, so the strings come from that file rather
	 * than from a plain messages file.
	 */
	private static final String BUNDLE_NAME = "com.eldano.jraven.admin.ui.i18n.internal.messages_en_US"; //$NON-NLS-1$

	/**
	 * A field's name is its key in the properties file, so renaming one side without the other
	 * leaves the field without its text.
	 */
	public static String adminEditors_recordLockedByAnotherUser_MessageDialog_title;

	public static String adminEditors_recordLockedByAnotherUser_MessageDialog_message;
	
	public static String PatientEditor_actionDetail_RightForm_title;

	public static String PatientEditor_deletePatient_MessageDialog_title;

	public static String PatientEditor_deletePatient_MessageDialog_message;

	public static String PatientEditor_race_MessageDialog_message;

	public static String UserEditor_majorHeader_DefaultFormPage_title;

	public static String UserEditor_accessibility_MessageDialog_title;

	public static String UserEditor_accessibility_MessageDialog_message;

	public static String UserEditor_lockedAccountStatus_StringEditor_message;

	public static String UserEditor_normalAccountStatus_StringEditor_message;

	public static String UserEditor_terminatedAccountStatus_StringEditor_message;

	public static String UserEditor_validateTermDateForAbs_MessageDialog_title;

	public static String UserEditor_validateTermDateForAbs_MessageDialog_message;

	public static String UserEditor_deleteUser_MessageDialog_title;

	/**
	 * It has a message but no title field of its own.
	 */
	public static String UserEditor_deleteUserSelf_MessageDialog_message;

	public static String UserEditor_duplicateUser_MessageDialog_title;

	public static String UserEditor_duplicateUser_MessageDialog_message;

	public static String UserEditor_userDetail_RightForm_title;

	public static String UserEditor_providerDetail_RightForm_title;

	public static String UserEditor_activationDetail_RightForm_title;


	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

}
