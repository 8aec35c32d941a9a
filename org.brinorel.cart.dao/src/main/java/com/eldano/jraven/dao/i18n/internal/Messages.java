/*
 * Holds localized strings: the static initializer has NLS load the named bundle and fill each
 * public static String field from the entry whose key equals the field's name.
 */
package com.eldano.jraven.dao.i18n.internal;

import org.eclipse.osgi.util.NLS;

/**
 * Lookup class for Messages from the Jraven module.
 * 
 */
public class Messages extends NLS {
    private static final String BUNDLE_NAME = 
        "com.eldano.jraven.dao.i18n.internal.messages_en_US";
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
    /**
     * A field's name must match its bundle key exactly, so renaming a field without renaming the
     * key leaves it without its text.
     */
    public static String AssessmentHistoryMetaData_fieldDisplayName_label;
    public static String EncryptExistingData_encryptingResidentData_ProgressMonitor_name;
    public static String EncryptExistingData_encryptingResidentHistoryData_ProgressMonitor_name;
}
