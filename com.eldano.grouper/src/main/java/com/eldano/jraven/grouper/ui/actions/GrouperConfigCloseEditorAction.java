package com.eldano.jraven.grouper.ui.actions;

import com.eldano.jraven.grouper.ui.editors.AbstractGrouperConfigEditor;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

/**
 * An action delegate implementation class that pertains to the Grouper Settings
 * editor window itself.
 * 
 */
public class GrouperConfigCloseEditorAction implements IEditorActionDelegate {
	/** Reference to the grouper editor instance */
	private AbstractGrouperConfigEditor gcEditor;

	/**
	 * Constructor
	 */
	public GrouperConfigCloseEditorAction() {
		super();
	}

	/**
	 * Sets the reference to the grouper editor instance.
	 * 
	 * @param action
	 *            the action proxy that handles the presentation portion of the
	 *            action
	 * @param targetEditor
	 *            the new editor target
	 */
	@Override
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		// A null editor leaves the previous reference in place, so run acts on the last non-null
		// editor it was given.
		if (targetEditor != null) {
			// The cast throws ClassCastException if this delegate is bound to an editor of any
			// other type.
			gcEditor = (AbstractGrouperConfigEditor) targetEditor;
		}
	}

	/**
	 * Closes the referenced grouper settings editor window, asking to save
	 * pending changes.
	 * 
	 * @param the
	 *            action proxy that handles the presentation portion of the
	 *            action
	 */
	@Override
	public void run(IAction action) {
		// Passing true prompts the user to save if the editor is dirty; the page is looked up at
		// run time, not stored.
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.closeEditor(gcEditor, true);
	}

	/**
	 * Needed for implementation.
	 * 
	 * @param action
	 *            the action proxy that handles presentation portion of the
	 *            action
	 * @param selection
	 *            the current selection, or <code>null</code> if there is none
	 */
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}

}
