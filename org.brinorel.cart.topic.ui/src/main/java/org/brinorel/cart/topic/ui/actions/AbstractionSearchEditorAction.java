package org.brinorel.cart.topic.ui.actions;

import com.eldano.jraven.admin.impl.UserManager;
import com.eldano.jraven.commons.permissions.PermissionsManager;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;
import org.brinorel.cart.admin.AdminManager;
import org.brinorel.cart.exception.ExceptionHandler;
import org.brinorel.cart.topic.ui.edit.editors.AbstractionEditorInput;

/**
 * AbstractionSearchEditorAction class.
 * 
 *
 */
public class AbstractionSearchEditorAction implements IWorkbenchWindowActionDelegate{
	
	private IWorkbenchWindow window;	
		
	public void run(IAction action) {
    	try {    		
    		UserManager um = AdminManager.getUserManager();
			PermissionsManager permMan = new PermissionsManager();
			// The software logic user (role "Application") gets a silent return, with no message
			// and no editor.
			if(permMan.userHasApplicationPermission(um.getLoggedInUser())) {
				return;
			}
			// Opens on the workbench's currently active window and page, not necessarily the
			// cached window; init must have run first or window is null.
			window.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(
					new AbstractionEditorInput(),
					"com.eldano.app.topic.ui.edit.editors.abstractioneditor");
		} catch (PartInitException e) {
			// Only PartInitException is caught here; any other runtime failure from the permission
			// check propagates to the caller.
			ExceptionHandler.handleException(e,false);
		} 
    }

	/**
	 * Selection in the workbench has been changed. We 
	 * can change the state of the 'real' action here
	 * if we want, but this can only happen after 
	 * the delegate has been created.
	 * @see IWorkbenchWindowActionDelegate#selectionChanged
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}

	/**
	 * We can use this method to dispose of any system
	 * resources we previously allocated.
	 * @see IWorkbenchWindowActionDelegate#dispose
	 */
	public void dispose() {
	}

	/**
	 * We will cache window object in order to
	 * be able to open the editor from it.
	 * @see IWorkbenchWindowActionDelegate#init
	 */
	public void init(IWorkbenchWindow window) {
		// Cached so run can reach the workbench; this delegate keeps no other state.
		this.window = window;
	}	
}
