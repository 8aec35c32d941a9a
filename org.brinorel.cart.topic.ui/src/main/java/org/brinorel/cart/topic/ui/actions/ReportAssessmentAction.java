/*
 * Editor action that asks the block of an AbstractionMasterDetailEditor to generate the assessment
 * report. The workbench supplies the active editor through setActiveEditor, and run acts on it
 * only if it has that type.
 */
package org.brinorel.cart.topic.ui.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.brinorel.cart.topic.ui.master.detail.AbstractionMasterDetailEditor;

/**
 * Generates the assessment report for the assessment shown in the
 * active editor.
 * 
 */
public class ReportAssessmentAction implements IEditorActionDelegate {

	private IEditorPart targetEditor = null;

	public ReportAssessmentAction() {

	}

	/**
	 * @see IEditorActionDelegate#setActiveEditor
	 */
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {

		// Null is ignored, so the last non-null editor stays the target.
		if (targetEditor != null) {
			this.targetEditor = targetEditor;
		}
	}

	/**
	 * @see org.eclipse.ui.IActionDelegate#run
	 */
	public void run(IAction action) {
		// Any other editor type, or no editor yet, makes run a no-op.
		if (targetEditor instanceof AbstractionMasterDetailEditor) {
			AbstractionMasterDetailEditor editor = (AbstractionMasterDetailEditor) targetEditor;
			editor.getBlock().generateAssessmentReport();
		}
	}

	/**
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}

}
