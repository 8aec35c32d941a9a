/*
 * Runs the open admin editor's accessibility popup, but only when the current perspective's
 * session has its "enable508features" attribute set to true. The workbench calls setActiveEditor
 * first to supply the editor, and run later uses that editor.
 */
package org.brinorel.cart.admin.ui.actions;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.brinorel.qms.admin.editors.AbstractAdminEditor;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.util.PerspectiveUtils;

/**
 * The Class AccessibleAction.
 */
public class AccessibleAction implements IEditorActionDelegate {
	
	/** The admin editor. */
	private AbstractAdminEditor adminEditor;

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorActionDelegate#setActiveEditor(org.eclipse.jface.action.IAction, org.eclipse.ui.IEditorPart)
	 */
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		// A null editor leaves the previous editor in place, so run still targets the last active
		// one.
		if (targetEditor!=null) {
			adminEditor = (AbstractAdminEditor)targetEditor;
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		// StringUtils.equalsIgnoreCase returns false for a null attribute, so "TRUE" or "true"
		// enables the popup, while a missing value or "yes" does not.
		boolean enable508=StringUtils.equalsIgnoreCase((String) session.getAttribute("enable508features"),Boolean.TRUE.toString());
		if(enable508){
			// Needs setActiveEditor to have stored an editor before this point.
			adminEditor.accessiblelPopup();
		}

	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}

}
