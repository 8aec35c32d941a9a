package org.brinorel.cart.admin.ui.actions;

import com.eldano.jraven.admin.impl.UserManager;
import com.eldano.jraven.admin.ui.editors.provider.ProviderEditorInput;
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
 * Contains action events for provider editor.
 */
public class ProviderEditorAction implements IWorkbenchWindowActionDelegate {

    /** Windows on that window action has to be executed. */
    private IWorkbenchWindow wrkbnchWndw;
    /** The editor's input object */
    private ProviderEditorInput input = null;

    /**
     * Create a new instance.
     */
    public ProviderEditorAction() {
        // One input object is reused for every run, so repeated runs target the same input.
        input = new ProviderEditorInput();
    }

    /**
     * Handle the action after this action has been delegated through UI.
     *
     * @param action
     *            Action parameter
     */
    @Override
    public void run(IAction action) {
        try {
            UserManager um = AdminManager.getUserManager();
            User user = um.getLoggedInUser();
            PermissionsManager permMan = new PermissionsManager();
            // The editor opens for everyone except users whose view-only check returns
            // Boolean.TRUE; a null or false result lets them in.
            if (!(permMan.userHasViewOnlyPermission(user) == Boolean.TRUE)) {
                // The page comes from the workbench's active window, not necessarily the window
                // given to init.
                wrkbnchWndw.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(input, "org.brinorel.cart.admin.ui.editors.providereditor");
            }
        } catch (PartInitException e) {
            // The failure to open is reported and the action ends without rethrowing.
            ExceptionHandler.handleException(e, false);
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
    @Override
    public void selectionChanged(IAction action, ISelection selection) {
    }

    /**
     * Cleanup.
     */
    @Override
    public void dispose() {
        input = null;
    }

    /**
     * Initialize for given window.
     *
     * @param window
     *            Current window
     */
    @Override
    public void init(IWorkbenchWindow window) {
        wrkbnchWndw = window;
    }
}
