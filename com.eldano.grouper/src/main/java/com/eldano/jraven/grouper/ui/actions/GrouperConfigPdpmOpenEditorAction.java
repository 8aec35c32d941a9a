package com.eldano.jraven.grouper.ui.actions;

import com.eldano.jraven.admin.impl.UserManager;
import com.eldano.jraven.commons.permissions.PermissionsManager;
import com.eldano.jraven.grouper.ui.editors.GrouperConfigPdpmEditorInput;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;
import org.brinorel.cart.admin.AdminManager;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.qms.exception.ExceptionHandler;

/**
 * A window action delegate implementation class that is popped open by the File
 * menu for the current perspective window.
 * <p>
 * 
 */
public class GrouperConfigPdpmOpenEditorAction extends Action implements
		IWorkbenchWindowActionDelegate {
	/** Reference for the instance of the current window */
	private IWorkbenchWindow wrkbnchWndow;
	/**
	 * One input instance is created per action and reused, so every open passes the same input
	 * object.
	 */
	private GrouperConfigPdpmEditorInput input = null;

	/**
	 * Default Constructor. Creates the input of the PDPM grouper editor.
	 */
	public GrouperConfigPdpmOpenEditorAction() {
		super();
		// Reusing the same input lets the workbench match it against an already open editor
		// instead of opening a second one.
		this.input = new GrouperConfigPdpmEditorInput();
	}

	/**
	 * OverRide functionality.
	 */
	public void dispose() {
	}

	/**
	 * Initialization of the current window.
	 */
	public void init(IWorkbenchWindow window) {
		wrkbnchWndow = window;
	}

	/**
	 * Opens the PDPM grouper editor window, only for users with system
	 * administrator permission.
	 * 
	 * @param action
	 *            the action proxy that handles the presentation portion of the
	 *            action
	 */
	public void run(IAction action) {
		try {
			UserManager um = AdminManager.getUserManager();
			User user = um.getLoggedInUser();
			PermissionsManager permMan = new PermissionsManager();
			// Users without system administrator permission get no editor and no message.
			if(!permMan.userHasSystemAdminPermission(user)){return;}
			
			// Goes through the workbench's active window rather than the window from init, so the
			// editor opens where the user currently is.
			wrkbnchWndow
					.getWorkbench()
					.getActiveWorkbenchWindow()
					.getActivePage()
					.openEditor(
							input,
							"com.eldano.jraven.grouper.ui.editors.grouperPdpmEditor");
		} catch (PartInitException e) {
			// Only PartInitException is caught; runtime failures from the permission lookup
			// propagate.
			ExceptionHandler.handleException(e, false);
		}
	}

	/**
	 * Needed for implementation.
	 * 
	 * @param action
	 *            the action proxy that handles presentation portion of the
	 *            action
	 * @param selection
	 *            the current selection, or <code>null</code> if there is none
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}

}
