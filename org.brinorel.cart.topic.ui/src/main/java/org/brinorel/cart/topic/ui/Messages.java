/*
 * Looks up display strings by key in one resource bundle loaded at class initialization.
 */
package org.brinorel.cart.topic.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

@Deprecated
public class Messages {
	private static final String BUNDLE_NAME = "org.brinorel.cart.topic.ui.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns the key wrapped in exclamation marks, e.g. "title" gives
			// "!title!", instead of throwing.
			return '!' + key + '!';
		}
	}
}
