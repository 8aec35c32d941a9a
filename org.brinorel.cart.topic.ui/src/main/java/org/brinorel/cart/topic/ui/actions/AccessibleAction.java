/*
 * Editor action that asks the active editor for its accessibility popup, but only when that editor
 * is an AbstractionEditor and the current perspective's session has 508 features switched on.
 * setActiveEditor records the editor the workbench reports, and run reads it later.
 */
package org.brinorel.cart.topic.ui.actions;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.brinorel.cart.topic.ui.edit.editors.AbstractionEditor;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.util.PerspectiveUtils;

/**
 * AccessibleAction class.
 * 
 *  */
public class AccessibleAction implements IEditorActionDelegate {

	private IEditorPart targetEditor = null;

	public AccessibleAction() {

	}

	/**
	 * @see IEditorActionDelegate#setActiveEditor
	 */
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {

		// A null editor is ignored, so the last non-null editor stays the target after the
		// workbench clears it.
		if (targetEditor != null) {
			this.targetEditor = targetEditor;
		}
	}

	/**
	 * @see org.eclipse.ui.IActionDelegate#run
	 */
	public void run(IAction action) {

		// instanceof is false for null, so run does nothing before any editor has been set.
		if (targetEditor instanceof AbstractionEditor) {

			// check the session to see if 508 support is desired
			ISession session = SessionManager.newInstance().getSession(
					PerspectiveUtils.getCurrentPerspectiveId());
			boolean enable508 = StringUtils.equalsIgnoreCase((String) session
					.getAttribute("enable508features"), Boolean.TRUE.toString());

			if (enable508) {
				AbstractionEditor editor = (AbstractionEditor) targetEditor;

				editor.accessiblelPopup();

			}
		}
	}

	/**
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}
}
