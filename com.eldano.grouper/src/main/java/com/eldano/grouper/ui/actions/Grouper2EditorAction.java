/*
 * Workbench window action that opens the Grouper2 editor by its id. The constructor makes one
 * input object that every run passes on, and init must store the window before run is called.
 */
package com.eldano.grouper.ui.actions;

import com.eldano.grouper.ui.editors.Grouper2EditorInput;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;
import org.brinorel.qms.exception.ExceptionHandler;

public class Grouper2EditorAction  extends Action  implements 
IWorkbenchWindowActionDelegate {
	
	private IWorkbenchWindow window;
	private Grouper2EditorInput input;
	
	public Grouper2EditorAction(){
		super();
		 input = new Grouper2EditorInput();

	}
	
	public void dispose() {

	}

	public void init(IWorkbenchWindow window) {
		this.window = window;

	}

	public void run(IAction action) {
		try {
			
			 // A failure to open is passed to ExceptionHandler and not rethrown.
			 window.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(input, "com.eldano.grouper.ui.editors.grouper2Editor");

			
		} catch (PartInitException e) {
			ExceptionHandler.handleException(e, false);
		}

	}

	public void selectionChanged(IAction action, ISelection selection) {

	}

}
