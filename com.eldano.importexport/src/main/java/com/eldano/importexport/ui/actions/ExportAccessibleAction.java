/*
 * setActiveEditor remembers the active editor as an ExportEditor, and run reads the current
 * perspective's session each time and calls that editor's popup only when the 508 flag is set.
 */
package com.eldano.importexport.ui.actions;

import com.eldano.importexport.ui.editors.ExportEditor;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.util.PerspectiveUtils;

/*
 * Action that pops up the export screen's 508 accessibility description
 * when 508 features are enabled.
 */
public class ExportAccessibleAction  implements IEditorActionDelegate {

	
	private  ExportEditor exportEditor;
		@Override
		public void setActiveEditor(IAction action, IEditorPart targetEditor) {
			// Null editors are ignored, so run keeps using the last one; an editor of any other
			// type fails the cast.
			if (targetEditor != null) {
				this.exportEditor = (ExportEditor) targetEditor;
			}
		}

		@Override
		public void run(IAction action) {
			ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
			 // Only a case-insensitive "true" counts, so a null attribute or any other text leaves
			 // the popup unshown.
			 boolean enable508 = StringUtils.equalsIgnoreCase((String)session.getAttribute("enable508features"), Boolean.TRUE.toString()) ? true : false;
			if(enable508){
				this.exportEditor.accessiblelPopup();
			}

		}

		@Override
		public void selectionChanged(IAction action, ISelection selection) {
				
		}
	
	
	
}
