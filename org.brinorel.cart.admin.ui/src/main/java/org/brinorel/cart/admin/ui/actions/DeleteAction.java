/*
 * Forwards the delete command to the admin editor most recently passed to setActiveEditor.
 */
package org.brinorel.cart.admin.ui.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.brinorel.qms.admin.editors.AbstractAdminEditor;

public class DeleteAction implements IEditorActionDelegate {
	
	private AbstractAdminEditor adminEditor;

	/**
	 * A null target keeps the earlier editor rather than clearing it.
	 */
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		if (targetEditor!=null) {
			adminEditor = (AbstractAdminEditor)targetEditor;
		}
	}

	public void run(IAction action) {
		adminEditor.delete();
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

}
