/*
 * Closes the editor most recently reported through setActiveEditor, on the active page of the
 * active workbench window.
 */
package org.brinorel.cart.topic.ui.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

public class CloseTopicEditorAction implements IEditorActionDelegate {
	
	private IEditorPart targetEditor = null;

	
	public CloseTopicEditorAction() {

	}

	/**
	 * @see IEditorActionDelegate#setActiveEditor
	 */
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {

		// Null updates are dropped, so the field holds the last real editor.
		if (targetEditor != null) {
			this.targetEditor = targetEditor;
		}
	}

	/**
	 * @see org.eclipse.ui.IActionDelegate#run
	 */
	public void run(IAction action) {
		// Passing true lets the workbench save, or prompt for, unsaved changes before closing.
		PlatformUI.getWorkbench()
        .getActiveWorkbenchWindow()
        .getActivePage()
        .closeEditor(targetEditor, true);		
	}

	/**
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}
}
