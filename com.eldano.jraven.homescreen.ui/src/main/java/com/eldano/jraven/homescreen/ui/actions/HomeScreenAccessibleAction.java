/*
 * Editor action that shows the home screen editor's accessibility dialog. It does so only when the
 * current perspective's session has "enable508features" equal to "true", ignoring case.
 * setActiveEditor records the editor, and run later calls back into it.
 */
package com.eldano.jraven.homescreen.ui.actions;

import com.eldano.jraven.homescreen.ui.editors.HomeScreenEditor;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.util.PerspectiveUtils;

public class HomeScreenAccessibleAction implements IEditorActionDelegate {
	/**
	 * Holds the last non-null editor passed to setActiveEditor; run calls displayAccessibleDialog
	 * on it.
	 */
	private HomeScreenEditor editor = null;
	
	public HomeScreenAccessibleAction() {
		super();
	}

	/**
	 * @see IEditorActionDelegate#setActiveEditor(IAction,
	 *      IEditorPart)
	 */
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		// A null target keeps the previously recorded editor. Any editor other than
		// HomeScreenEditor makes the cast throw ClassCastException.
		if (targetEditor != null) {
			this.editor = (HomeScreenEditor) targetEditor;
		}
	}

	public void run(IAction action) {
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		// For example, "TRUE" or "true" enables the dialog, while null or "yes" does not.
		boolean enableAccessibility = StringUtils.equalsIgnoreCase((String) session.getAttribute("enable508features"), Boolean.TRUE.toString());	
		if (enableAccessibility) {
			this.editor.displayAccessibleDialog();
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// do nothing.
	}

}
