package org.brinorel.qms.rcp.session;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps what the running workbench hands to the parts, such as its File menu under <code>FILE_MENU</code>.
 */
public class RCPSessionManager {

	private static RCPSessionManager instance;

	private final Map<String, Object> session = new HashMap<String, Object>();

	private RCPSessionManager() {
	}

	/**
	 * Returns the one shared instance, made on the first call; synchronized so two threads can't
	 * each make one.
	 */
	public static synchronized RCPSessionManager newInstance() {
		if (instance == null) {
			instance = new RCPSessionManager();
		}
		return instance;
	}

	public Map<String, Object> getCurrentSession() {
		return this.session;
	}
}
