package org.brinorel.cart.admin.ui.actions;

import com.eldano.jraven.admin.impl.UserManager;
import com.eldano.jraven.admin.ui.editors.users.UserEditorInput;
import com.eldano.jraven.commons.permissions.PermissionsManager;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;
import org.brinorel.cart.admin.AdminManager;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.qms.exception.ExceptionHandler;

/**
 * Opens the user editor for users with system admin or application permission.
 */
public class UserEditorAction implements IWorkbenchWindowActionDelegate {

	/** Windows on that window action has to be executed. */
	private IWorkbenchWindow wrkbnchWndw;
	/** The editor's input object */
	private UserEditorInput input = null;

	/**
	 * Create a new instance.
	 */
	public UserEditorAction() {
		input = new UserEditorInput();
	}

	/**
	 * Handle the action after this action has been delegated through UI.
	 *
	 * @param action
	 *            Action parameter
	 */
	public void run(IAction action) {
		try {
            UserManager um = AdminManager.getUserManager();
            User user = um.getLoggedInUser();
            PermissionsManager permMan = new PermissionsManager();
            Boolean userHasSysAdminPerm = permMan.userHasSystemAdminPermission(user);
            Boolean userHasAppPerm = permMan.userHasApplicationPermission(user);
            // Only the Boolean.TRUE instance counts; null results deny access.
            if(userHasSysAdminPerm==Boolean.TRUE||userHasAppPerm == Boolean.TRUE){
                wrkbnchWndw.getWorkbench().getActiveWorkbenchWindow().getActivePage().
                openEditor(input, "org.brinorel.cart.admin.ui.editors.usereditor");
            }
		} catch (PartInitException e) {
			// Unlike the patient and provider actions, this passes true to the exception handler.
			ExceptionHandler.handleException(e,true);
		}
	}

	/**
	 * Called when some selection change occurs. EMPTY
	 *
	 * @param action
	 *            Current action
	 * @param selection
	 *            Selection that has been changed
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}

	/**
	 * Cleanup.
	 */
	public void dispose() {
		input = null;
	}

	/**
	 * Initialize for given window.
	 *
	 * @param window
	 *            Current window
	 */
	public void init(IWorkbenchWindow window) {
		wrkbnchWndw = window;
	}
}
