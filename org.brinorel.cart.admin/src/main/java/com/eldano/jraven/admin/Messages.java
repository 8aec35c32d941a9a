package com.eldano.jraven.admin;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts of the administration managers and lock handlers.
 */
public class Messages {
	/** The name of the bundle */
	private static final String BUNDLE_NAME = "com.eldano.jraven.admin.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * @param key the key
	 * @return the text of the key, or the key between exclamation marks when it is missing
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
