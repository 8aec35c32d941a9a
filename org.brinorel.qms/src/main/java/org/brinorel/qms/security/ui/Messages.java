package org.brinorel.qms.security.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Static accessor for the login's resource bundle.
 */
public class Messages {

	private static final String BUNDLE_NAME = "org.brinorel.qms.security.ui.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * @return the string for the key, or '!key!' when the bundle lacks it
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
