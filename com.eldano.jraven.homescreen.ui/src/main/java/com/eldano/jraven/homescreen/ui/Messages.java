package com.eldano.jraven.homescreen.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.lang.NullArgumentException;
import org.brinorel.qms.exception.ExceptionHandler;

/**
 * Static accessor for the home screen resource bundle; never instantiated.
 */
public class Messages {
	private static final String BUNDLE_NAME = 
		"com.eldano.jraven.homescreen.ui.messages";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(
			BUNDLE_NAME);

	private Messages() {
	}
	
	/**
	 * Retrieves the String corresponding to the specified key, from the
	 * BUNDLE (see above).
	 * 
	 * @param key a String key
	 * @return the String value, or '!key!' if missing from BUNDLE.
	 */
	public static String getString(String key) {
		if (key == null) {
			throw new NullArgumentException("key");
		}
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			ExceptionHandler.handleException(e, Messages.class.getName(), false);
			// A missing key yields the key wrapped in '!' instead of throwing, so callers
			// comparing the result against a fixed word simply match nothing.
			return '!' + key + '!';
		}
	}
}
