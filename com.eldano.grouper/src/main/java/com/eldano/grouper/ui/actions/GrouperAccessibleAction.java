/*
 * Editor action that opens the GrouperEditor's accessible popup, but only when the session for the
 * current perspective has 508 features enabled. setActiveEditor binds the editor that run later
 * uses, so run needs an editor bound first.
 */
package com.eldano.grouper.ui.actions;

import com.eldano.grouper.ui.editors.GrouperEditor;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.util.PerspectiveUtils;

public class GrouperAccessibleAction implements IEditorActionDelegate{
	
	private GrouperEditor grouperEditor;
 
	/**
	 * @see org.eclipse.ui.IEditorActionDelegate#setActiveEditor(org.eclipse.jface.action.IAction,
	 *      org.eclipse.ui.IEditorPart)
	 */
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		// A null target keeps the editor bound earlier.
		if (targetEditor != null) 
			grouperEditor = (GrouperEditor) targetEditor;
	}
	
	@Override
	public void run(IAction action) {
		 ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
	     // The attribute must be a String; "true" in any case enables the popup, while a missing
	     // attribute compares as not equal and leaves the action doing nothing.
	     boolean enable508 = StringUtils.equalsIgnoreCase((String)session.getAttribute("enable508features"), Boolean.TRUE.toString());

		 if(enable508){
     grouperEditor.accessiblelPopup();
      }	
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		
	}

}
