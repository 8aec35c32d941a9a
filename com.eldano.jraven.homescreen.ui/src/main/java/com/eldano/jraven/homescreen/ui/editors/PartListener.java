/*
 * Watches workbench parts to keep the session's "openEditors" list and the accessible action set
 * in step with the home screen editor, and to apply the user's home screen choice at startup.
 * partOpened records the editor, closes it asynchronously when no user is logged in or the user
 * opted out during startup, and otherwise may show the accessible dialog. partClosed removes the
 * record and shows the dialog for opted-out users. Session lookups are keyed by the current
 * perspective id, and startingUp makes the startup actions happen once.
 */
package com.eldano.jraven.homescreen.ui.editors;

import com.eldano.jraven.admin.impl.UserManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Assert;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;
import org.brinorel.cart.admin.AdminManager;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.util.PerspectiveUtils;

public class PartListener implements IPartListener2 {

	/**
	 * True until a startup decision is made; it gates both the opt-out close in partOpened and the
	 * accessible dialog.
	 */
	private boolean startingUp = false;
	private HomeScreenEditor hse = null;
	
	/**
	 * Constructor for PartListener.
	 */
	public PartListener(boolean startingUp, HomeScreenEditor hse) {
		this.startingUp = startingUp;
		this.hse = hse;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IPartListener2#partActivated(org.eclipse.ui.IWorkbenchPartReference)
	 */
	public void partActivated(IWorkbenchPartReference partRef) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IPartListener2#partBroughtToTop(org.eclipse.ui.IWorkbenchPartReference)
	 */
	public void partBroughtToTop(IWorkbenchPartReference partRef) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IPartListener2#partClosed(org.eclipse.ui.IWorkbenchPartReference)
	 */
	public void partClosed(IWorkbenchPartReference partRef) {
		Assert.isNotNull(partRef);

 		// Only the home screen editor's id, compared ignoring case, touches the open list and the
 		// action set.
 		if (StringUtils.equalsIgnoreCase(partRef.getId(), "com.eldano.jraven.homescreen.ui.editors.homeScreenEditor")) {
 			subtractFromOpenArray();
			partRef.getPage().hideActionSet("cart.admin.accessible.actionset");
			// The action set is hidden, then shown again only once the session's openEditors list
			// is empty; any other entry left in that list keeps it hidden.
			if (getOpenCount() == 0)
				PerspectiveUtils.showActionSet(partRef.getPage(), "cart.admin.accessible.actionset");
 		}

 		UserManager um = AdminManager.getUserManager();
		User user = um.getLoggedInUser();
		// No logged-in user is treated the same as a user who opted out of the home screen.
		boolean closeWindow = user == null ? true : !user.getShowHomescreen();
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		boolean enableAccessibility = false;
		String enable508features = session == null ? null : (String)session.getAttribute("enable508features");
		// Accessibility is on only when the session attribute equals "true" ignoring case; a
		// missing session or attribute leaves it off.
		enableAccessibility = StringUtils.equalsIgnoreCase(Boolean.TRUE.toString(), enable508features);
		if (closeWindow) {
			if (startingUp && enableAccessibility) {
				hse.displayAccessibleDialog();
			}
			// Here startingUp is cleared only on the opted-out path, after the dialog has had its
			// chance to show.
			startingUp = false;
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IPartListener2#partDeactivated(org.eclipse.ui.IWorkbenchPartReference)
	 */
	public void partDeactivated(IWorkbenchPartReference partRef) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IPartListener2#partOpened(org.eclipse.ui.IWorkbenchPartReference)
	 */

	public void partOpened(IWorkbenchPartReference partRef) {

		Assert.isNotNull(partRef);

		try {
			ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
			boolean enableAccessibility = false;
			String enable508features = session == null ? null : (String)session.getAttribute("enable508features");
			enableAccessibility = StringUtils.equalsIgnoreCase(Boolean.TRUE.toString(), enable508features);

			if (StringUtils.equalsIgnoreCase(partRef.getId(), "com.eldano.jraven.homescreen.ui.editors.homeScreenEditor")) {
				addToOpenArray();
				if (enableAccessibility) {
					partRef.getPage().hideActionSet("cart.admin.accessible.actionset");
				}
			}
			UserManager um = AdminManager.getUserManager();
			User user = um.getLoggedInUser();
			// This runs for every part opened, not just the home screen; with no logged-in user it
			// closes the editor whatever startingUp is, otherwise only during startup when the
			// user opted out.
			boolean closeWindow = user == null ? true : (startingUp && !user.getShowHomescreen());
			if (closeWindow) {
				// Closed once the workbench has finished opening it: closed while it opens, the workbench went on
				// rendering the disposed editor.
				PlatformUI.getWorkbench().getDisplay().asyncExec(() -> hse.getSite().getPage().closeEditor(hse, false));
			} else {
				if (enableAccessibility && startingUp) {
					hse.displayAccessibleDialog();
					// The dialog shows once: startingUp is cleared only after it is displayed.
					startingUp = false;
				}
			}
		} catch (Throwable t) {
			// Any Throwable is caught and passed to ExceptionHandler, so nothing propagates out of
			// the listener.
			ExceptionHandler.handleException(t, getClass().getName(), false);
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IPartListener2#partHidden(org.eclipse.ui.IWorkbenchPartReference)
	 */
	public void partHidden(IWorkbenchPartReference partRef) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IPartListener2#partVisible(org.eclipse.ui.IWorkbenchPartReference)
	 */
	public void partVisible(IWorkbenchPartReference partRef) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IPartListener2#partInputChanged(org.eclipse.ui.IWorkbenchPartReference)
	 */
	public void partInputChanged(IWorkbenchPartReference partRef) {
	}

	/**
	 * Adds the home screen id once, creating the list when the session has none; without a session
	 * nothing is recorded.
	 */
	private void addToOpenArray() {
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		if (session != null) {
			@SuppressWarnings("unchecked")
			List<String> openEditors = (List<String>) session.getAttribute("openEditors");
			if (openEditors != null ) {
				if (! openEditors.contains("com.eldano.jraven.homescreen.ui.editors.homeScreenEditor")) {
					openEditors.add("com.eldano.jraven.homescreen.ui.editors.homeScreenEditor");
					session.setAttribute("openEditors", openEditors);
				}
			} else {
				openEditors = new ArrayList<String>();
				openEditors.add("com.eldano.jraven.homescreen.ui.editors.homeScreenEditor");
				session.setAttribute("openEditors", openEditors);
			}
		}
	}

	/**
	 * Removes the id if present; when the session has no list yet, an empty one is stored.
	 */
	private void subtractFromOpenArray() {
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		if (session != null) {
			@SuppressWarnings("unchecked")
			List<String> openEditors = (List<String>) session.getAttribute("openEditors");
			if (openEditors != null ) {
				if (openEditors.contains("com.eldano.jraven.homescreen.ui.editors.homeScreenEditor")) {
					openEditors.remove("com.eldano.jraven.homescreen.ui.editors.homeScreenEditor");
					session.setAttribute("openEditors", openEditors);
				}
			} else {
				openEditors = new ArrayList<String>();
				session.setAttribute("openEditors", openEditors);
			}
		}
	}

	/**
	 * Counts every entry in the list, so 0 is returned when there is no session or no list.
	 */
	private int getOpenCount() {
		int recordCount = 0;
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		if (session != null) {
			@SuppressWarnings("unchecked")
			List<String> openEditors = (List<String>) session.getAttribute("openEditors");
			if (openEditors == null)
				recordCount = 0;
			else
				recordCount = openEditors.size();
		}
		return recordCount;
	}

	public boolean isStartingUp() {
		return startingUp;
	}

	public void setStartingUp(boolean startingUp) {
		this.startingUp = startingUp;
	}

}
