/*
 * Editor action that saves and validates the assessment in an AbstractionMasterDetailEditor by
 * calling the question page of the block's detail page, under a busy cursor. It runs only when the
 * user is neither view-only nor temporarily view-only and the stored editor has that type.
 */
package org.brinorel.cart.topic.ui.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.brinorel.cart.topic.ui.master.detail.AbstractionMasterDetailEditor;
import org.brinorel.qms.topic.util.DataModelUtil;

public class SaveAndValidateAssessmentAction implements IEditorActionDelegate {
	private IEditorPart targetEditor = null;

	public SaveAndValidateAssessmentAction() {

	}

	/**
	 * @see IEditorActionDelegate#setActiveEditor
	 */
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {

		if (targetEditor != null) {
			this.targetEditor = targetEditor;
		}
	}

	/**
	 * @see org.eclipse.ui.IActionDelegate#run
	 */
	public void run(IAction action) {
		// Both permission checks come first, so view-only users never reach the save call even
		// with a matching editor.
		if (!DataModelUtil.isUserViewOnly() && !DataModelUtil.isUserTempViewOnly()
				&&	targetEditor instanceof AbstractionMasterDetailEditor) {

			final AbstractionMasterDetailEditor editor = (AbstractionMasterDetailEditor) targetEditor;
			// showWhile runs the Runnable synchronously on the calling thread while a busy cursor
			// is shown on the editor's display.
			BusyIndicator.showWhile(editor.getSite().getShell().getDisplay(),
					new Runnable() {
						public void run()
						{
							editor.getSite().getShell().setFocus();
							// re-use actions performed by the page
							editor.getBlock().getDetailPage().getQuestionPage().doSaveAndValidate();
						}
					});
		}
	}

	/**
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}
}
