package org.brinorel.qms.security.manager;

import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;

/**
 * Whether the logged-in user works with MDS 2.0 assessments too: kept in the session under
 * <code>EnableMDS20Support</code>.
 */
public class EnableMDS20Support {

	private static final String ATTRIBUTE = "EnableMDS20Support"; //$NON-NLS-1$

	private EnableMDS20Support() {
	}

	public static boolean getMDS20Support() {
		ISession session = SessionManager.newInstance().getCurrentSession();
		// Support is off when there is no current session or the attribute is unset.
		return session != null && Boolean.TRUE.equals(session.getAttribute(ATTRIBUTE));
	}

	public static void setMDS20Support(boolean support) {
		ISession session = SessionManager.newInstance().getCurrentSession();
		// Without a current session the setting is dropped, not kept for later.
		if (session != null) {
			session.setAttribute(ATTRIBUTE, Boolean.valueOf(support));
		}
	}
}
