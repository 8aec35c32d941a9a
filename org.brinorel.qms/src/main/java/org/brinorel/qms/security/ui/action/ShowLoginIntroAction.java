package org.brinorel.qms.security.ui.action;

import java.util.Properties;

import org.eclipse.ui.intro.IIntroSite;

/**
 * Starts the login from an intro page: closes the intro and shows the login of the perspective named by the
 * parameter <code>perspectiveId</code>.
 */
public class ShowLoginIntroAction {

	public void run(IIntroSite site, Properties params) {
		site.getWorkbenchWindow().getWorkbench().getIntroManager().closeIntro(
				site.getWorkbenchWindow().getWorkbench().getIntroManager().getIntro());
		ShowLoginAction action = new ShowLoginAction();
		// A missing parameter gives a null perspective id, for which SessionManager makes no
		// session.
		action.setPerspectiveId(params.getProperty("perspectiveId")); //$NON-NLS-1$
		action.run();
	}
}
