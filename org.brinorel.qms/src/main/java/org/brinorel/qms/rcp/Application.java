package org.brinorel.qms.rcp;

import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * Runs the workbench; the application's plug-in names its perspective in the parameter <code>perspective</code>.
 */
public class Application implements IApplication, IExecutableExtension {

	private String perspectiveId;

	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
		if (data instanceof Map) {
			// Without the parameter, perspectiveId stays null and is passed to the workbench
			// advisor as it is.
			this.perspectiveId = (String) ((Map<?, ?>) data).get("perspective"); //$NON-NLS-1$
		}
	}

	public Object start(IApplicationContext context) throws Exception {
		// the workbench restores no state of the last run (see ApplicationWorkbenchAdvisor), its window model included: a
		// restored model brought the editors of the last run back as empty tabs
		System.setProperty("clearPersistedState", Boolean.TRUE.toString()); //$NON-NLS-1$
		Display display = PlatformUI.createDisplay();
		try {
			int code = PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor(this.perspectiveId));
			// The workbench's restart code maps to a restart exit; any other code exits normally.
			return code == PlatformUI.RETURN_RESTART ? IApplication.EXIT_RESTART : IApplication.EXIT_OK;
		} finally {
			// Disposed even when the workbench fails to start or run.
			display.dispose();
		}
	}

	public void stop() {
		if (!PlatformUI.isWorkbenchRunning()) {
			return;
		}
		final IWorkbench workbench = PlatformUI.getWorkbench();
		final Display display = workbench.getDisplay();
		// The workbench is closed on the display's thread; syncExec waits until that is done.
		display.syncExec(new Runnable() {
			public void run() {
				// The display may already be disposed by start() returning, and then nothing is
				// closed.
				if (!display.isDisposed()) {
					workbench.close();
				}
			}
		});
	}
}
