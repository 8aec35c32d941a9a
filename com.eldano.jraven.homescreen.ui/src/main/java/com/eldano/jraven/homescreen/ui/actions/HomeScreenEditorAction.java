/*
 * Workbench window action that opens the home screen editor, or brings it to the front if the
 * session says it is already open. run decides from the "openEditors" list in the current
 * perspective's session. init must supply the window before run. The input built in the
 * constructor is used for the first open attempt, and a fresh input is used on retry.
 */
package com.eldano.jraven.homescreen.ui.actions;

import com.eldano.jraven.homescreen.ui.Messages;
import com.eldano.jraven.homescreen.ui.editors.HomeScreenEditorInput;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.util.LogUtils;
import org.brinorel.qms.util.PerspectiveUtils;

public class HomeScreenEditorAction extends Action implements
		IWorkbenchWindowActionDelegate {

	/**
	 * Set by init; every branch of run goes through it to reach the active page.
	 */
	private IWorkbenchWindow window = null;
	private HomeScreenEditorInput input = null;
	
	public HomeScreenEditorAction() {
		super();
		this.input = new HomeScreenEditorInput();
	}

	public void run(IAction action) {
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		// With no session for the current perspective, run does nothing.
		if (session != null) {
			// Unchecked cast; the entries are compared against the editor ID string below.
			List<String> exists = (List) session.getAttribute("openEditors");
			boolean openTheEditor = false;
			// A null or empty list, or one without the home screen ID, means a new editor is
			// opened.
			if (exists == null || exists.isEmpty()) {
				openTheEditor = true;
			} else {
				if (!exists.contains("com.eldano.jraven.homescreen.ui.editors.homeScreenEditor")) {
					openTheEditor = true;
				}
			}

			if (!openTheEditor) {
				//if the home screen is already open, make sure it is active
				IWorkbenchPage wp = this.window.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				IEditorReference[] editorReferences = wp.getEditorReferences();
				// Editors are matched case-insensitively by title against the localized input
				// name. The first match is restored with getEditor(true) and activated; if none
				// matches, nothing happens.
				for( final IEditorReference ier : editorReferences )
				{
					if( StringUtils.equalsIgnoreCase( Messages.getString("HomeScreenEditorInput.name.text"), ier.getTitle() ) )
					{
						wp.activate(ier.getEditor(true));
						break;
					}
				}	
			} else {
				try {
					this.window.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(
								this.input,
								"com.eldano.jraven.homescreen.ui.editors.homeScreenEditor");
				} catch (PartInitException e) {
					// After a PartInitException, one retry is made with a new input. A second
					// failure is logged and not rethrown.
					try {
						this.window.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(
									new HomeScreenEditorInput(),
									"com.eldano.jraven.homescreen.ui.editors.homeScreenEditor");
							} catch (PartInitException e1) {
								LogUtils.log("Unable to create the home screen editor.", this.getClass().getName(), e1);
							}
				}
			}
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		//do nothing
	}

	public void dispose() {
		// Releases the input created in the constructor.
		this.input = null;
	}

	public void init(IWorkbenchWindow window1) {
		this.window = window1;
	}

}
