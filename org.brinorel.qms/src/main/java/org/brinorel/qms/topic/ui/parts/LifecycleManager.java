package org.brinorel.qms.topic.ui.parts;

import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Reaches the page of the active workbench window, where the topic editors open, and has part
 * listeners told of what happens to the parts of that page.
 */
public class LifecycleManager {

	/**
	 * @return the active page of the active workbench window, or null when there is none
	 */
	public IWorkbenchPage getActivePage() {
		// Without a running workbench, getWorkbench cannot be called, so null is returned.
		if (!PlatformUI.isWorkbenchRunning()) {
			return null;
		}
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		return window == null ? null : window.getActivePage();
	}

	/**
	 * @param listener told of the parts of the active page
	 */
	public void addPartListener(IPartListener2 listener) {
		IWorkbenchPage page = getActivePage();
		// With no active page the listener is not added. Removal looks up the page the same way,
		// so it reaches the listener only on the page it was added to.
		if (page != null) {
			page.addPartListener(listener);
		}
	}

	/**
	 * @param listener no longer told of the parts of the active page
	 */
	public void removePartListener(IPartListener2 listener) {
		IWorkbenchPage page = getActivePage();
		if (page != null) {
			page.removePartListener(listener);
		}
	}
}
