/*
 * Closes the admin editor that was last made active. The workbench passes that editor in through
 * setActiveEditor, and run then asks the active page of the active window to close it.
 */
package org.brinorel.cart.admin.ui.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.brinorel.qms.admin.editors.AbstractAdminEditor;

/**
 * The Class CloseAdminEditorAction.
 */
public class CloseAdminEditorAction implements IEditorActionDelegate {
    
    /** The admin editor. */
    private AbstractAdminEditor adminEditor;

    /* (non-Javadoc)
     * @see org.eclipse.ui.IEditorActionDelegate#setActiveEditor(org.eclipse.jface.action.IAction, org.eclipse.ui.IEditorPart)
     */
    public void setActiveEditor(IAction action, IEditorPart targetEditor) {
        // A null target keeps the previously stored editor.
        if (targetEditor!=null) {
            adminEditor = (AbstractAdminEditor)targetEditor;
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) {
        // The true argument makes the page ask to save changes before closing.
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeEditor(adminEditor,true);
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
    }

}
