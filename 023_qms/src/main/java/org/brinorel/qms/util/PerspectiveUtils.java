package org.brinorel.qms.util;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Tells which perspective, and so which application session, is current.
 */
public class PerspectiveUtils {

	/**
	 * The perspective last seen on the user interface thread; jobs, which can't see the window, get this one.
	 */
	private static volatile String lastPerspectiveId;

	private PerspectiveUtils() {
	}

	/**
	 * @return the id of the active page's perspective, or of the last one seen; null before any window is open
	 */
	public static String getCurrentPerspectiveId() {
		if (!PlatformUI.isWorkbenchRunning() || Display.getCurrent() == null) {
			return lastPerspectiveId;
		}
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null && PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0) {
			window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
		}
		IWorkbenchPage page = window == null ? null : window.getActivePage();
		IPerspectiveDescriptor perspective = page == null ? null : page.getPerspective();
		if (perspective != null) {
			lastPerspectiveId = perspective.getId();
		}
		return lastPerspectiveId;
	}
}
