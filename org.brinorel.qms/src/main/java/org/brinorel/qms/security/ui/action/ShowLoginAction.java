package org.brinorel.qms.security.ui.action;

import java.util.Iterator;

import org.brinorel.qms.rcp.util.ProductUtil;
import org.brinorel.qms.security.dao.ISecurityRole;
import org.brinorel.qms.security.dao.IUser;
import org.brinorel.qms.security.manager.EnableMDS20Support;
import org.brinorel.qms.security.ui.timeout.LoginTimeOutManager;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.util.PropertiesUtil;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Shows the login of the perspective's application. An accepted login puts the user (<code>USER</code>), his role
 * (<code>USER_ROLE</code>), the mode (<code>client</code>), the setting <code>enable508features</code> ("true" turns on
 * the accessibility help and messages) and his MDS 2.0 support in the perspective's session; a cancelled one ends
 * the program.
 */
public class ShowLoginAction extends Action {

	private String perspectiveId;

	public void setPerspectiveId(String perspectiveId) {
		this.perspectiveId = perspectiveId;
	}

	@Override
	public void run() {
		LoginDialog dialog = new LoginDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		if (dialog.open() != Window.OK) {
			// Posted with asyncExec so the workbench closes after this action has returned, not
			// from inside it.
			Display.getCurrent().asyncExec(new Runnable() {
				public void run() {
					PlatformUI.getWorkbench().close();
				}
			});
			return;
		}
		IUser user = dialog.getUser();
		// Needs a session factory for perspectiveId; getSession returns null otherwise.
		ISession session = SessionManager.newInstance().getSession(this.perspectiveId);
		session.setAttribute("USER", user); //$NON-NLS-1$
		Iterator<? extends ISecurityRole> roles = user.getSecurityRoles().iterator();
		// Only the first role's description is stored; a user without roles gets null.
		session.setAttribute("USER_ROLE", roles.hasNext() ? roles.next().getDescription() : null); //$NON-NLS-1$
		session.setAttribute("client", Boolean.valueOf(ProductUtil.getProducts().isClient())); //$NON-NLS-1$
		// Stored as the property's text, "false" when it is unset, not as a Boolean.
		session.setAttribute("enable508features", PropertiesUtil.getProperty("enable508features", Boolean.FALSE.toString())); //$NON-NLS-1$ //$NON-NLS-2$
		// Support is on only for the exact value "1".
		EnableMDS20Support.setMDS20Support("1".equals(user.getMds20Support())); //$NON-NLS-1$
		// The timeout clock starts only after the session is filled.
		LoginTimeOutManager.newInstance().start();
	}
}
