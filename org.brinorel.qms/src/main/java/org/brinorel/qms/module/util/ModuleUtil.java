package org.brinorel.qms.module.util;

import org.brinorel.qms.module.ModuleManagerFactory;
import org.brinorel.qms.module.TopicManager;
import org.brinorel.qms.module.request.IModuleRequest;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;

/**
 * Finds the module that is current: the request kept in the session under "CURRENT_MODULE".
 */
public class ModuleUtil {

	private static final String CURRENT_MODULE = "CURRENT_MODULE"; //$NON-NLS-1$

	private ModuleUtil() {
	}

	/**
	 * @return the current request, or null
	 */
	public static IModuleRequest getCurrentModuleRequest() {
		ISession session = SessionManager.newInstance().getCurrentSession();
		// The attribute must hold an IModuleRequest or null; any other value fails the cast.
		return session == null ? null : (IModuleRequest) session.getAttribute(CURRENT_MODULE);
	}

	/**
	 * @return the manager of the current request, or null
	 */
	public static TopicManager getCurrentTopicManager() {
		IModuleRequest request = getCurrentModuleRequest();
		// Starts no manager; this is null until getModuleManager has run for the request.
		return request == null ? null : (TopicManager) ModuleManagerFactory.getInstance().getCurrentModuleManagerFor(request);
	}
}
