package com.eldano.jraven.datatransfer.ui.actions;

import com.eldano.jraven.datatransfer.ui.editors.AbstractDatatransferEditor;

import org.apache.commons.lang.BooleanUtils;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.util.PerspectiveUtils;

/**
 * 
 * Editor action that shows the accessibility dialog of the active datatransfer editor
 * when the 508 features are enabled in the current session.
 * 
 */
public class DatatransferEditorAccessibleAction implements IEditorActionDelegate{

	// the editor
	private AbstractDatatransferEditor editor = null;
	
	public DatatransferEditorAccessibleAction(){}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		// load session
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		// The attribute is read as a String, and BooleanUtils.toBoolean treats null or any text
		// other than true, on or yes as false, so an unset session attribute leaves the dialog
		// hidden.
		boolean enableAccessibility = BooleanUtils.toBoolean((String)session.getAttribute("enable508features"));
		
		// if it's not accessible, just return
		if(enableAccessibility){
			// The editor field is set only by setActiveEditor with a non-null editor, so it stays
			// null until an editor has been activated.
			this.editor.displayAccessibilityDialog();
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		
		
		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorActionDelegate#setActiveEditor(org.eclipse.jface.action.IAction, org.eclipse.ui.IEditorPart)
	 */
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		
		if(targetEditor != null){
			// The cast assumes this delegate is contributed only to datatransfer editors; any
			// other editor type fails here with a ClassCastException.
			this.editor = (AbstractDatatransferEditor)targetEditor;
		}
		
	}

}
