/*
 * Binds each public static String field to the same-named key in the messages_en_US properties
 * bundle through NLS when the class loads, so callers read the texts as plain fields.
 */
package com.eldano.jraven.ui.i18n.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	
	private static final String BUNDLE_NAME = "com.eldano.jraven.ui.i18n.internal.messages_en_US"; //$NON-NLS-1$
	
	public static String HomeScreenEditor_ID;
	public static String HomeScreenEditorInput_name_text;
	public static String HomeScreenEditorInput_tooltip_text;
	
	public static String ShowApplication_versionFileUrl;
	public static String ShowApplication_downloadAppUrl;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
