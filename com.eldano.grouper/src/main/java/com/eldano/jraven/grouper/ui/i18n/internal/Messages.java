/*
 * Holds the UI texts as public static String fields, which the static block fills from a
 * properties bundle through Eclipse NLS by matching each field name to a key of the same name.
 * Other classes read the fields directly. The update listener, for example, shows them in error
 * dialogs and compares button labels against them. Class loading runs the initializer before any
 * field can be read.
 */
package com.eldano.jraven.grouper.ui.i18n.internal;

import org.eclipse.osgi.util.NLS;

/**
 * 
 * class containing all Messages that are displayed in the UI (e.g. message boxes that ask user
 * questions)
 *
 */
public class Messages extends NLS {
	/**
	 * Base name handed to NLS.initializeMessages; the properties file it names must hold one key
	 * per field below, spelled exactly like the field.
	 */
	private static final String BUNDLE_NAME = "com.eldano.jraven.grouper.ui.i18n.internal.messages_en_US"; //$NON-NLS-1$

	/**
	 * Fields stay non-final so NLS can assign them reflectively when the class is initialized;
	 * renaming a field without renaming its key leaves that field without its text.
	 */
	public static String record_successfully_added;
	public static String record_successfully_updated;
	public static String settings_error_txt;
	public static String settings_no_error_txt;
	public static String settings_changed_txt;
	public static String record_nothing_changed;
	public static String record_nothing_changed_verbose;
	public static String record_changed_navigate_away;
	public static String DeleteButtonSelectionListener_delete_question_title;
	public static String DeleteButtonSelectionListener_delete_question_message;
	public static String FacilityComboSelectionListener_settingsHaveChanged_MessageDialog_message;
	public static String FacilityComboSelectionListener_settingsHaveChanged_MessageDialog_title;
	public static String GrouperForm_dateError_MessageDialog_title;
	public static String GrouperForm_endDateTooFar_MessageDialog_message;
	public static String GrouperForm_beginDate_MessageDialog_message;
	public static String GrouperForm_beginGrprDate_Date_accessibility;
	public static String GrouperForm_endDate_MessageDialog_message;
	public static String GrouperForm_endGrprDate_Date_accessibility;
	public static String GrouperForm_endDateBeforeStartDate_MessageDialog_message;
	public static String GrouperForm_startAndEndDateDoNotFit_MessageDialog_message;
	public static String GrouperForm_startDateDoesNotFit_MessageDialog_message;
	public static String GrouperForm_endDateDoesNotFit_MessageDialog_message;
	/**
	 * The update listener finds the OBRA flag checkbox by comparing each button's text
	 * case-insensitively with this value, so the label also serves as that widget's identifier.
	 */
	public static String GrouperPdpmForm_btnStatePdpmObraFlg_Group_label;
	public static String GrouperPdpmForm_enabled_accessibilityChkbxStatePdpm_Button_description;
	public static String GrouperPdpmForm_disabled_accessibilityChkbxStatePdpm_Button_description;
	public static String GrouperPdpmForm_note_Label_message;
	public static String GrouperPdpmEditor_accessibility_MessageDialog_title;
	public static String GrouperPdpmEditor_accessibility_MessageDialog_description;
	public static String GrouperPdpmEditorInput_name_label;
	public static String GrouperPdpmEditorInput_tool_tip_label;
	public static String GrouperPdpmForm_overwriteRecord_MessageDialog_message;
	public static String GrouperPdpmForm_startDateTooEarly_MessageDialog_message;

	public static String GrouperForm_grpFac_Group_label;

	public static String GrouperForm_cmbFac_accessible_Combo_message;

	/**
	 * Shown as the error body when that checkbox is unchecked on update; the listener then returns
	 * without calling saveChanges.
	 */
	public static String GrouperPdpmForm_btnActionStatePdpmObraFlg_MessageDialog_message;

	public static String GrouperForm_grpDate_Group_label;

	public static String GrouperForm_beginGrprDate_Date_label;
	public static String GrouperForm_endGrprDate_Date_label;

	public static String GrouperForm_colBeginDate_TableColumn_label;
	public static String GrouperForm_colEndDate_TableColumn_label;
	public static String GrouperForm_grprTable_accessible_Table_message;
	/**
	 * Matched case-insensitively against the clicked button's text to decide whether a selection
	 * triggers saveChanges, so any button carrying this label would save the form.
	 */
	public static String GrouperForm_btnUpdateGrprOptions_Button_label;
	public static String Grouperform_btnUpdateGrprOptions_accessible_Button_message; /* message about UPDATE button */
	public static String GrouperForm_btnAddGrprOption_Button_label;
	public static String Grouperform_btnAddGrprOption_accessible_Button_message; /* message about ADD button */
	public static String GrouperForm_btnDeleteGrprOption_Button_label;
	public static String Grouperform_btnDeleteGrprOption_accessible_Button_message; /* message about DELETE button */

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
