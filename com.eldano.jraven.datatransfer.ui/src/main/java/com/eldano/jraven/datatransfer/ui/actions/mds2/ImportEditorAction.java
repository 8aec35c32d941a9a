/*
 * Opens the mds2 import editor from a workbench window action, and only for users who hold system
 * administrator permission. The workbench calls init first to store the window. Run then checks
 * the logged-in user and opens the editor with the single input object built in the constructor.
 * If run is called before init, the assertion on the window fails.
 */
package com.eldano.jraven.datatransfer.ui.actions.mds2;

import com.eldano.jraven.admin.impl.UserManager;
import com.eldano.jraven.commons.permissions.PermissionsManager;
import com.eldano.jraven.datatransfer.ui.editors.mds2.ImportEditorInput;

import org.eclipse.core.runtime.Assert;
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
 * <code>ImportEditorAction</code> is an action which opens up an instance of the 
 * <code>ImportEditor</code> for an end user.
 *
 */
public class ImportEditorAction extends Action  implements IWorkbenchWindowActionDelegate{
	
	/** Our IWorkbenchWindow (suppled by Eclipse) */
	private IWorkbenchWindow wbWindow = null;
	
	/** Our EditorInput for the editor */
	private ImportEditorInput input = null;

	/**
	 * Default constructor for this class
	 *
	 */
	public ImportEditorAction(){
		// One input per action instance, so every run passes the same input object to the page.
		input = new ImportEditorInput();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		Assert.isNotNull(this.wbWindow);
		try {
			UserManager um = AdminManager.getUserManager();				
			User user = um.getLoggedInUser();
			PermissionsManager permMan = new PermissionsManager();
			// Anything other than Boolean.TRUE, including null or false, ends the run silently,
			// with no message to the user.
			if(permMan.userHasSystemAdminPermission(user) != Boolean.TRUE)
			{
				return;
			}

			this.wbWindow.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(this.input, "com.eldano.jraven.importexport.ui.editors.mds2.importEditor");
		}catch(PartInitException e){
			// Only a PartInitException from openEditor is caught here; runtime exceptions from the
			// user or permission lookups propagate to the caller.
			ExceptionHandler.handleException(e,this.getClass().getName(),false);
			
		}
	}




	public void selectionChanged(IAction action, ISelection selection) {		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window) {
		// A null window is rejected here, when the workbench hands it over, rather than later in
		// run.
		Assert.isNotNull(window);
		this.wbWindow = window;
		
	}

	public void dispose() {

	}
}
