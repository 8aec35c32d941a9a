/*
 * Editor action that opens the accessibility popup of a master-detail editor's block, only when
 * the stored editor is an AbstractionMasterDetailEditor and the session's "enable508features"
 * attribute equals "true" ignoring case. setActiveEditor feeds the editor that run reads.
 */
package org.brinorel.cart.topic.ui.actions;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.brinorel.cart.topic.ui.master.detail.AbstractionMasterDetailEditor;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.util.PerspectiveUtils;

/**
 * AssessmentAccessibleAction class.
 * 
 */
public class AssessmentAccessibleAction implements IEditorActionDelegate {

	private IEditorPart targetEditor = null;

	public AssessmentAccessibleAction() {

	}

	/**
	 * @see IEditorActionDelegate#setActiveEditor
	 */
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {

		// Null is skipped, keeping the previously active editor as target.
		if (targetEditor != null) {
			this.targetEditor = targetEditor;
		}
	}

	/**
	 * @see org.eclipse.ui.IActionDelegate#run
	 */
	public void run(IAction action) {

		if (targetEditor instanceof AbstractionMasterDetailEditor) {
			// check the session to see if 508 support is desired
			ISession session = SessionManager.newInstance().getSession(
					PerspectiveUtils.getCurrentPerspectiveId());
			// A missing attribute compares as not equal, so the popup stays hidden unless the flag
			// is explicitly set.
			boolean enable508 = StringUtils.equalsIgnoreCase((String) session
					.getAttribute("enable508features"), Boolean.TRUE.toString());

			if (enable508) {

				AbstractionMasterDetailEditor editor = (AbstractionMasterDetailEditor) targetEditor;
				// The popup is requested from the block returned by getBlock, not from the editor
				// itself.
				editor.getBlock().accessiblelPopup();
			}
		}
	}

	/**
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}
}
