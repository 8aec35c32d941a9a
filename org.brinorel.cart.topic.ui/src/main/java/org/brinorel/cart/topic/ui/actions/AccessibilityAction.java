/*
 * Workbench-window toolbar action that, when run, reads the session of the current perspective and
 * shows an informational dialog only if that session's "enable508features" attribute reads true;
 * otherwise run does nothing. The other delegate callbacks are empty, so the action keeps no state
 * between runs.
 */
package org.brinorel.cart.topic.ui.actions;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.util.PerspectiveUtils;

/**
 * An action for the main toolbar. It shows an accessibility welcome message
 * when Section 508 features are enabled in the session.
 * 
 */
public class AccessibilityAction implements IWorkbenchWindowActionDelegate {
	/**
	 * @see IWorkbenchWindowActionDelegate#run
	 */
	@Override
	public void run(IAction action) {

		// The active shell becomes the parent of the dialog opened below.
		Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
		ISession session = SessionManager.newInstance().getSession(
				PerspectiveUtils.getCurrentPerspectiveId());
		// The attribute is cast to String and compared case-insensitively with "true", so "TRUE"
		// or "True" show the message, while a missing (null) attribute or any other value leaves
		// it off.
		boolean enable508 = StringUtils.equalsIgnoreCase((String) session
				.getAttribute("enable508features"), Boolean.TRUE.toString());

		if (enable508) {
			MessageBox mb = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
			mb
					.setMessage("Welcome to jRAVEN MDS 3.0. \n"
							+ "This is the welcome screen for jRAVEN."
							+ "\nAfter closing this dialog box press the ALT key to enable the drop down menu to perform jRAVEN administrative activities and MDS 3.0 assessment entry."
							+ "  Press Alt+J to get additional information about that window.");
			mb
					.setText("jRAVEN MDS 3.0.");
			// open blocks until the user dismisses the box with OK.
			mb.open();
		}
	}

	/**
	 * @see IWorkbenchWindowActionDelegate#selectionChanged
	 */
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}

	/**
	 * @see IWorkbenchWindowActionDelegate#dispose
	 */
	@Override
	public void dispose() {
	}

	/**
	 * @see IWorkbenchWindowActionDelegate#init
	 */
	@Override
	public void init(IWorkbenchWindow window) {
	}
}
