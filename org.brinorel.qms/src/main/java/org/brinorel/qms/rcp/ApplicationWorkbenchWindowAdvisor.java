/*
 * Sets the window's size and bars before it opens, and gives it the File-menu builder. After
 * opening, it instantiates each contribution to the showApplication extension point and calls its
 * showApplication.
 */
package org.brinorel.qms.rcp;

import org.brinorel.qms.exception.ExceptionHandler;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * Sets up the window and, once it is open, shows the application through the {@link IShowApplication}
 * contributed to <code>org.brinorel.qms.showApplication</code>.
 */
public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

	private static final String EXTENSION_POINT = "org.brinorel.qms.showApplication"; //$NON-NLS-1$

	public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		super(configurer);
	}

	@Override
	public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
		return new ApplicationActionBarAdvisor(configurer);
	}

	@Override
	public void preWindowOpen() {
		IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
		// The first-open size in pixels, 1024 by 768.
		configurer.setInitialSize(new Point(1024, 768));
		configurer.setShowCoolBar(true);
		configurer.setShowStatusLine(true);
	}

	@Override
	public void postWindowOpen() {
		// Contributions run in the order the registry returns them.
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT)) {
			try {
				((IShowApplication) element.createExecutableExtension("class")).showApplication(); //$NON-NLS-1$
			} catch (CoreException e) {
				// A contribution that can't be created is reported to the user, and the loop goes
				// on with the rest.
				ExceptionHandler.handleException(e, getClass().getName(), true);
			}
		}
	}
}
