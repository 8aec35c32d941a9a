/*
 * Opens the patient editor from a workbench window action, and only for a logged-in user with
 * system-admin or data-entry permission. The workbench calls init to supply the window before run
 * uses it. A single editor input is built in the constructor, reused on every run, and dropped in
 * dispose.
 */
package org.brinorel.cart.admin.ui.actions;

import com.eldano.jraven.admin.impl.UserManager;
import com.eldano.jraven.admin.ui.editors.patient.PatientEditorInput;
import com.eldano.jraven.commons.permissions.PermissionsManager;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;
import org.brinorel.cart.admin.AdminManager;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.qms.exception.ExceptionHandler;

public class PatientEditorAction implements IWorkbenchWindowActionDelegate {

    private IWorkbenchWindow wrkbnchWndw;
    /** The editor's input object */
    private PatientEditorInput input = null;

    public PatientEditorAction() {
        // Every run passes this same input instance to openEditor.
        input = new PatientEditorInput();
    }
    @Override
    public void run(IAction action) {
        try {
            UserManager um = AdminManager.getUserManager();
            User user = um.getLoggedInUser();
            PermissionsManager permMan = new PermissionsManager();
            // Both results are compared by identity with Boolean.TRUE, so a null or false result
            // just skips opening and never throws on unboxing.
            Boolean userHasSysAdminPerm = permMan.userHasSystemAdminPermission(user);
            Boolean userHasDataEntryPerm = permMan.userHasDataEntryPermission(user);
            if(userHasSysAdminPerm==Boolean.TRUE||userHasDataEntryPerm==Boolean.TRUE){
                // Goes through the workbench's active window rather than the stored window, so
                // init must still have run for the first call.
                wrkbnchWndw.getWorkbench().getActiveWorkbenchWindow().getActivePage().
                openEditor(input, "org.brinorel.cart.admin.ui.editors.patientEditor");
            }
        } catch (PartInitException e) {
            // The false flag is passed to the handler unchanged; failures to open the editor end
            // here and do not propagate.
            ExceptionHandler.handleException(e, false);
        }
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
    }

    @Override
    public void dispose() {
        input = null;
    }

    @Override
    public void init(IWorkbenchWindow window) {
        wrkbnchWndw = window;

    }
}
