package org.brinorel.cart.admin.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This class handles property files
 */
@Deprecated
public class Messages {
	/** The name of the bundle */
	private static final String BUNDLE_NAME = "org.brinorel.cart.admin.ui.messages"; //$NON-NLS-1$

	/** resoruce bundle */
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
	 * @return				The value corrsponding to the key
	 */
	public static String getString(String key) {
		// A missing key does not throw; it comes back wrapped in exclamation marks, e.g.
		// "Foo.label" gives "!Foo.label!", so gaps show up in the UI.
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
