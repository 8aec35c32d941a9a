/*
 * Workbench window action that opens the Grouper configuration editor, but only for a logged-in
 * user with system admin permission. The editor input is created once in the constructor and
 * reused for every run, and init supplies the window that run uses.
 */
package com.eldano.grouper.ui.actions;

import com.eldano.grouper.ui.editors.GrouperEditorInput;
import com.eldano.jraven.admin.impl.UserManager;
import com.eldano.jraven.commons.permissions.PermissionsManager;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;
import org.brinorel.cart.admin.AdminManager;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.qms.exception.ExceptionHandler;

public class GrouperEditorAction  extends Action  implements 
IWorkbenchWindowActionDelegate {
	
	private IWorkbenchWindow wrkbnchWndow;
	private GrouperEditorInput input;
	
	public GrouperEditorAction(){
		super();
		 input = new GrouperEditorInput();

	}
	
	public void dispose() {

	}

	public void init(IWorkbenchWindow window) {
		wrkbnchWndow = window;

	}

	public void run(IAction action) {
		try {
			
			UserManager um = AdminManager.getUserManager();
			User user = um.getLoggedInUser();
			PermissionsManager permMan = new PermissionsManager();
			
			// Without the permission, run returns without opening anything or showing a message;
			// only a PartInitException from openEditor is caught below.
			if(permMan.userHasSystemAdminPermission(user) == Boolean.TRUE){
			 wrkbnchWndow.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(input, "com.eldano.grouper.ui.editors.grouperEditor");
			}
			
		} catch (PartInitException e) {
			ExceptionHandler.handleException(e, false);
		}

	}

	public void selectionChanged(IAction action, ISelection selection) {

	}
}
