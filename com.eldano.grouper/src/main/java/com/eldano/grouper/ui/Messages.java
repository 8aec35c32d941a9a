package com.eldano.grouper.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This class handles property files
 */
public class Messages {
	/** The name of the bundle */
	private static final String BUNDLE_NAME = "com.eldano.grouper.ui.messages"; //$NON-NLS-1$

	/** resource bundle */
	private static final ResourceBundle RESOURCE_BUNDLE =
		ResourceBundle.getBundle(BUNDLE_NAME);

	/**
	 * Default constructor
	 */
	private Messages() {
	}

	/**
	 * Gets the string corresponding to the key input.
	 *
	 * @param key			The string Key
	 * @return				The value corresponding to the key, or the key between exclamation marks
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
