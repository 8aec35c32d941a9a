package com.eldano.jraven.datatransfer.ui.actions.mds2;

import com.eldano.jraven.admin.impl.UserManager;
import com.eldano.jraven.commons.permissions.PermissionsManager;
import com.eldano.jraven.datatransfer.ui.editors.mds2.ExportEditorInput;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;
import org.brinorel.cart.admin.AdminManager;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.cart.exception.ExceptionHandler;

/**
 * <code>ExportEditorAction</code> is an action which opens up an instance of the 
 * <code>ExportEditor</code> for an end user.
 *
 */
public class ExportEditorAction extends Action implements IWorkbenchWindowActionDelegate {
	
	/** The workbench window */
	private IWorkbenchWindow window = null;
	
	/** The IEditorInput for the ExportEditor */
	private ExportEditorInput input = null;

	/**
	 * Default constructor for this Class
	 *
	 */
	public  ExportEditorAction(){
		// create the editor input
		this.input= new ExportEditorInput();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		Assert.isNotNull(this.window);
		try {
			UserManager um = AdminManager.getUserManager();				
			User user = um.getLoggedInUser();
			PermissionsManager permMan = new PermissionsManager();
			// Comparing against Boolean.TRUE by reference means a null result, or a Boolean made
			// with new Boolean(true), is treated as no permission, and the action then returns
			// silently.
			if(permMan.userHasSystemAdminPermission(user) != Boolean.TRUE)
			{
				return;
			}

			// The editor opens on the page of the active workbench window, which may differ from
			// the window passed to init. The same input instance is reused on every run, so the
			// workbench can reactivate an open editor whose input is equal instead of opening a
			// new one.
			this.window.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(this.input, "com.eldano.importexport.ui.editors.export2Editor");
			
		}catch(PartInitException e){
			// Only PartInitException is caught; runtime failures from the user or permission
			// lookup propagate to the caller.
			ExceptionHandler.handleException(e,this.getClass().getName(),false);
		}
	}
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		
		
	}
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow workbenchWindow) {
		// The window is stored without a null check, so a null window only fails later, at the
		// assertion in run.
		this.window = workbenchWindow;
	}

	public void dispose() {}
}
