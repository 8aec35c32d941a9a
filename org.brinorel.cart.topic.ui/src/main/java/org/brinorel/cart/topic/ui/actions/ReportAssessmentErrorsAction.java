/*
 * Editor action that asks the block of the active AbstractionMasterDetailEditor for its error
 * report; setActiveEditor stores the editor and run uses it.
 */
package org.brinorel.cart.topic.ui.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.brinorel.cart.topic.ui.master.detail.AbstractionMasterDetailEditor;

/**
 * ReportAssessmentErrorsAction class.
 * 
 *  */
public class ReportAssessmentErrorsAction implements IEditorActionDelegate {

	private IEditorPart targetEditor = null;

	/**
	 * @see IEditorActionDelegate#setActiveEditor
	 */
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {

		// A null editor leaves the stored one in place.
		if (targetEditor != null) {
			this.targetEditor = targetEditor;
		}
	}

	/**
	 * @see org.eclipse.ui.IActionDelegate#run
	 */
	public void run(IAction action) {

		// If no editor was stored or it is of another type, nothing happens.
		if (targetEditor instanceof AbstractionMasterDetailEditor) {

			AbstractionMasterDetailEditor editor = (AbstractionMasterDetailEditor) targetEditor;
			editor.getBlock().generateErrorReport();
		}
	}

	/**
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}

}
