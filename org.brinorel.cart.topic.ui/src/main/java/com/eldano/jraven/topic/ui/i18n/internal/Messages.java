/*
 * Holds this UI plug-in's translatable texts as public static String fields, which Eclipse's NLS
 * fills from a properties bundle when the class is first loaded. Code reads a text simply by using
 * the field, for instance as a dialog title or message. Nothing has to be called first beyond
 * touching the class.
 */
package com.eldano.jraven.topic.ui.i18n.internal;

import org.eclipse.osgi.util.NLS;

/**
 * Key Message values.
 *
 */
public class Messages
    extends NLS {

    /**
     * NLS treats this as a base name and tries locale-suffixed variants of it before falling back
     * to the properties file of exactly this name.
     */
    private static final String BUNDLE_NAME =
        "com.eldano.jraven.topic.ui.i18n.internal.messages_en_US"; //$NON-NLS-1$
    
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Each field name is the key looked up verbatim in the bundle. Renaming a field without
     * renaming its key leaves the field without its real text, and NLS assigns a placeholder
     * message to any field whose key is missing.
     */
    public static String AbstractAdminManager_updateAdminDetails_title;
    public static String AbstractAdminManager_updateAdminDetails_message;
    
    public static String AbstractionLauncherRunner_editErrorCorrectionNumberExceedsBounds_MessageDialog_title;
    public static String AbstractionLauncherRunner_editErrorCorrectionNumberExceedsBounds_MessageDialog_message;
    public static String AbstractionLauncherRunner_alreadyCopied_MessageDialog_title;
    public static String AbstractionLauncherRunner_alreadyCopied_MessageDialog_message;
    public static String AbstractionLauncherRunner_noLongerExists_MessageDialog_title;
    public static String AbstractionLauncherRunner_noLongerExists_MessageDialog_message;
    public static String AbstractionLauncherRunner_iscDoesNotExist_MessageDialog_title;
    public static String AbstractionLauncherRunner_iscDoesNotExist_MessageDialog_message;
    /**
     * These fields are plain mutable statics, so assigning one at run time changes the text for
     * every later reader.
     */
    public static String AssessmentSearchEditor_ResultPane_title;
    public static String AssessmentSearchEditor_SearchForm_title;
    public static String AssessmentSearchEditor_CurrentSelection_statusLine_messageformat;
    public static String AssessmentSearchEditor_assessmentLocked_MessageDialog_title;
    public static String AssessmentSearchEditor_assessmentLocked_MessageDialog_message;
    public static String AssessmentSearchEditor_assessmentsLocked_MessageDialog_title;
    public static String AssessmentSearchEditor_assessmentsLocked_MessageDialog_message;
    public static String AssessmentSearchEditor_ConfirmSingleDelete_MessageDialog_title;
    public static String AssessmentSearchEditor_ConfirmSingleDelete_MessageDialog_messageformat;
    public static String AssessmentSearchEditor_ConfirmMultipleDelete_MessageDialog_title;
    public static String AssessmentSearchEditor_ConfirmMultipleDelete_MessageDialog_messageformat;
    public static String AssessmentSearchEditor_SingleDeleted_Accessibility_messageformat;
    public static String AssessmentSearchEditor_MultipleDeleted_Accessibility_messageformat;
    public static String AssessmentSearchEditor_deleted_Accessibility_MessageDialog_title;
    public static String AssessmentSearchEditor_deleted_Accessibility_MessageDialog_message;
    public static String AssessmentSearchEditor_accessibility_MessageDialog_title;
    public static String AssessmentSearchEditor_accessibility_MessageDialog_message;
    public static String AssessmentSearchEditor_isOutOfDate_MessageDialog_title;
    public static String AssessmentSearchEditor_isOutOfDate_MessageDialog_message;
    
    public static String CaseInfoPage_assessorEditor_ComboBox_label;
    public static String CaseInfoPage_topicEditor_StringEditor_label;
    public static String CaseInfoPage_correctionPolicyBarrier_editNumber;
    public static String CaseInfoPage_correctionPolicyBarrier_editMessage;
    
    /**
     * A key that is present in the bundle but has no field here cannot be reached through this
     * class.
     */
    public static String QuestionPage_editsFired_MessageDialog_message;
    public static String QuestionPage_allClear_MessageDialog_message;
    public static String QuestionPage_saveAndValidated_MessageDialog_title;
}
