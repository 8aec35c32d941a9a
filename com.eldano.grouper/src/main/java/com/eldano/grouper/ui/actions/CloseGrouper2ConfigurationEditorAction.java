/*
 * Eclipse editor action that closes the Grouper2Editor it was last bound to.
 */
package com.eldano.grouper.ui.actions;

import com.eldano.grouper.ui.editors.Grouper2Editor;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

public class CloseGrouper2ConfigurationEditorAction implements IEditorActionDelegate{
	private Grouper2Editor editor;
	


	@Override
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		// A null target keeps the editor bound earlier; any other editor type fails the cast.
		if (targetEditor != null) 
			editor= (Grouper2Editor) targetEditor;
	}

	@Override
	public void run(IAction action) {
		 // Passing true lets the workbench prompt to save unsaved changes before the editor
		 // closes.
		 PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeEditor(editor, true);
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		
	}
}
