package com.eldano.jraven.dao.nationalization;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts of the DAO bundle that are looked up by key.
 */
public class Messages {

	private static final String BUNDLE_NAME = "com.eldano.jraven.dao.nationalization.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * @param key the key
	 * @return its text, or the key between exclamation marks when it is missing
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
