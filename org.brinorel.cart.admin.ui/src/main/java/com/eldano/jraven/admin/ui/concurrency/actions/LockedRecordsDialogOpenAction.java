/*
 * Menu action that opens the locked-records dialog. On each run it reads the logged-in user and
 * the session of the current perspective. It returns early unless that session is in client mode
 * and the user holds system-admin permission. Otherwise it runs a LockedRecordsDialogRunner
 * synchronously on the display thread, parented to the window given to init, or to the active
 * workbench window when init has not been called.
 */
package com.eldano.jraven.admin.ui.concurrency.actions;

import com.eldano.jraven.admin.impl.UserManager;
import com.eldano.jraven.admin.ui.concurrency.LockedRecordsDialogRunner;
import com.eldano.jraven.commons.permissions.PermissionsManager;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.brinorel.cart.admin.AdminManager;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.util.PerspectiveUtils;

public class LockedRecordsDialogOpenAction implements
IWorkbenchWindowActionDelegate {
	private IWorkbenchWindow wndw = null;

	@Override
	public void run(IAction action) {
		UserManager um = AdminManager.getUserManager();
		User user = um.getLoggedInUser();
		PermissionsManager permMan = new PermissionsManager();

        ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());

        boolean isClient = Boolean.valueOf((Boolean)session.getAttribute("client"));

        if(!isClient) //If not in client mode do not show this window
        	return;

        // This compares against the Boolean.TRUE instance by reference, so only a result that is
        // exactly that object lets the dialog open.
        if(permMan.userHasSystemAdminPermission(user) != Boolean.TRUE) //If logged in user does not have sys admin privileges then do not run
        	return;

        // syncExec blocks this call until the runner has finished on the UI thread.
        if(wndw != null)
		        wndw.getShell().getDisplay().syncExec(
		        		new LockedRecordsDialogRunner(wndw.getShell())
		        	);
        else
        	PlatformUI.getWorkbench().getDisplay().syncExec(
        			new LockedRecordsDialogRunner(
        					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()
        					)
        			);
	}
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}
	@Override
	public void dispose() {
	}
	@Override
	public void init(IWorkbenchWindow window) {
		wndw = window;
	}
}
