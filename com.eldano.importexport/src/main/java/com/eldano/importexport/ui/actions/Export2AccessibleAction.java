/*
 * Editor action delegate that opens the Export 2.0 screen's accessibility description.
 * setActiveEditor keeps the last non-null editor as an Export2Editor, and run checks the session's
 * 508 flag on each call before asking that editor for its popup.
 */
package com.eldano.importexport.ui.actions;

import com.eldano.importexport.ui.editors.Export2Editor;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.util.PerspectiveUtils;

public class Export2AccessibleAction implements IEditorActionDelegate {
	
	private  Export2Editor exportEditor;

	@Override
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		// A null editor keeps the previous one, and an editor of another class fails the cast.
		if (targetEditor != null) {
			this.exportEditor = (Export2Editor) targetEditor;
		}
	}

	@Override
	public void run(IAction action) {
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		// Only a case-insensitive "true" enables it; a missing attribute gives false.
		boolean enable508 = StringUtils.equalsIgnoreCase((String)session.getAttribute("enable508features"), Boolean.TRUE.toString()) ? true : false;
		if(enable508){
			
			this.exportEditor.accessiblelPopup();
			
		}

	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
			
	}

}
