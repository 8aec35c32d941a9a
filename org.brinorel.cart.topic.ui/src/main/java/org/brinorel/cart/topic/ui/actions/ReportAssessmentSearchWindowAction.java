/*
 * Editor action that, for an AbstractionEditor, calls the editor's own assessment report
 * generation rather than going through a block as the master-detail report actions do. The editor
 * comes from setActiveEditor.
 */
package org.brinorel.cart.topic.ui.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.brinorel.cart.topic.ui.edit.editors.AbstractionEditor;

public class ReportAssessmentSearchWindowAction implements IEditorActionDelegate{
	
	private IEditorPart targetEditor = null;

    public ReportAssessmentSearchWindowAction() {
    	
    }

    /**
     * @see IEditorActionDelegate#setActiveEditor
     */
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
	    
		// Null is not stored, so the previously seen editor remains the target.
		if(targetEditor != null) {
	    	this.targetEditor = targetEditor;
	    }
	}
	
	/**
     * @see org.eclipse.ui.IActionDelegate#run
     */
    public void run(IAction action) {    	
    	// Other editor types and the never-set null case fall through without effect.
    	if(targetEditor instanceof AbstractionEditor) {
    		AbstractionEditor editor = (AbstractionEditor) targetEditor;
    		editor.generateAssessmentReport();
    	}
    }

    /**
     * @see org.eclipse.ui.IActionDelegate#selectionChanged
     */
    public void selectionChanged(IAction action, ISelection selection) {
    }	

}
