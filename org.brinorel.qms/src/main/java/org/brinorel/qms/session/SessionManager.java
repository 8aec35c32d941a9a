package org.brinorel.qms.session;

import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

import org.brinorel.qms.util.LogUtils;
import org.brinorel.qms.util.PerspectiveUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * Keeps one session per perspective. The session is made by the {@link ISessionFactory} contributed to the
 * extension point <code>org.brinorel.qms.sessionFactory</code> for that perspective; on a plain class path the
 * factories are found as services.
 */
public class SessionManager {

	private static final String EXTENSION_POINT = "org.brinorel.qms.sessionFactory"; //$NON-NLS-1$

	private static SessionManager instance;

	/**
	 * Keyed by perspective id. A perspective without a factory gets no entry, so its factory is
	 * searched for again on each call.
	 */
	private final Map<String, ISession> sessions = new HashMap<String, ISession>();

	private SessionManager() {
	}

	public static synchronized SessionManager newInstance() {
		if (instance == null) {
			instance = new SessionManager();
		}
		return instance;
	}

	/**
	 * @param perspectiveId the perspective
	 * @return its session, made on first use; null when no factory serves the perspective
	 */
	public synchronized ISession getSession(String perspectiveId) {
		ISession session = sessions.get(perspectiveId);
		// A null id never gets a session.
		if (session == null && perspectiveId != null) {
			ISessionFactory factory = findFactory(perspectiveId);
			if (factory != null) {
				session = factory.createSession();
				// Kept so later calls return the same session until removeSession.
				sessions.put(perspectiveId, session);
			}
		}
		return session;
	}

	/**
	 * @return the session of the current perspective
	 */
	public ISession getCurrentSession() {
		return getSession(PerspectiveUtils.getCurrentPerspectiveId());
	}

	public synchronized void removeSession(String perspectiveId) {
		// The next getSession for this perspective makes a new session from the factory.
		sessions.remove(perspectiveId);
	}

	private ISessionFactory findFactory(String perspectiveId) {
		// Without an extension registry, factories come from ServiceLoader instead.
		if (Platform.getExtensionRegistry() != null) {
			for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT)) {
				try {
					// Every contributed factory is created just to compare its perspective; the
					// first match wins.
					ISessionFactory factory = (ISessionFactory) element.createExecutableExtension("class"); //$NON-NLS-1$
					if (perspectiveId.equals(factory.getPerspective())) {
						return factory;
					}
				} catch (CoreException e) {
					// A factory that fails to load is logged and skipped; the others are still
					// tried.
					LogUtils.log("Unable to create a session factory.", SessionManager.class.getName(), e); //$NON-NLS-1$
				}
			}
			// With a registry present, services are never consulted, even when no contribution
			// matches.
			return null;
		}
		for (ISessionFactory factory : ServiceLoader.load(ISessionFactory.class)) {
			if (perspectiveId.equals(factory.getPerspective())) {
				return factory;
			}
		}
		return null;
	}
}
