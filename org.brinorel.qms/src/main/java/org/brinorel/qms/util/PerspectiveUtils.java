package org.brinorel.qms.util;

import java.lang.reflect.Method;

import org.brinorel.qms.exception.ExceptionHandler;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.Perspective;
import org.eclipse.ui.internal.WorkbenchPage;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.registry.IActionSetDescriptor;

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
		// Off the user interface thread Display.getCurrent() is null and the workbench can't be
		// asked, so the cached id is returned.
		if (!PlatformUI.isWorkbenchRunning() || Display.getCurrent() == null) {
			return lastPerspectiveId;
		}
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// With no workbench window active, the first open window stands in.
		if (window == null && PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0) {
			window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
		}
		IWorkbenchPage page = window == null ? null : window.getActivePage();
		IPerspectiveDescriptor perspective = page == null ? null : page.getPerspective();
		// The cache is only overwritten with a real perspective, so a moment without a page keeps
		// the last id.
		if (perspective != null) {
			lastPerspectiveId = perspective.getId();
		}
		return lastPerspectiveId;
	}

	/**
	 * Shows an action set of the page again after {@link IWorkbenchPage#hideActionSet(String)}: this workbench turns
	 * a hidden set off for the perspective, and its showActionSet leaves a set that is turned off hidden, so the set
	 * is turned on first.
	 * @param page the page
	 * @param actionSetId the id of the action set
	 */
	public static void showActionSet(IWorkbenchPage page, String actionSetId) {
		if (page instanceof WorkbenchPage) {
			IActionSetDescriptor actionSet = WorkbenchPlugin.getDefault().getActionSetRegistry().findActionSet(actionSetId);
			try {
				// getActivePerspective is not public, hence reflection. If the call fails, the
				// error is handled and showActionSet below still runs.
				Method active = WorkbenchPage.class.getDeclaredMethod("getActivePerspective"); //$NON-NLS-1$
				active.setAccessible(true);
				Perspective perspective = (Perspective) active.invoke(page);
				if (perspective != null && actionSet != null) {
					perspective.turnOnActionSets(new IActionSetDescriptor[] { actionSet });
				}
			} catch (ReflectiveOperationException e) {
				ExceptionHandler.handleException(e, PerspectiveUtils.class.getName(), false);
			}
		}
		// Pages of any other type go straight to showActionSet.
		page.showActionSet(actionSetId);
	}
}
