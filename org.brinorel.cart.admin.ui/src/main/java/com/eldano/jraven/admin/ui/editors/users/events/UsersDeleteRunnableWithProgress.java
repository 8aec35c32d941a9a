/*
 * Deletes one user under a progress monitor. In a client session it first unlocks the user's
 * record, then saves a "D" audit row naming the logged-in user, and then deletes the user. The
 * same user manager both supplies the current user and performs the delete. Exceptions are
 * reported and not rethrown, and the monitor is always finished.
 */
package com.eldano.jraven.admin.ui.editors.users.events;

import com.eldano.jraven.admin.concurrency.impl.UserLockTableHandler;
import com.eldano.jraven.admin.impl.UserManager;

import java.lang.reflect.InvocationTargetException;
import java.sql.Timestamp;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.brinorel.cart.admin.AdminManager;
import org.brinorel.cart.admin.ui.Messages;
import org.brinorel.cart.dao.AuditTableDAO;
import org.brinorel.cart.dao.dt.AuditTable;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.util.PerspectiveUtils;

public class UsersDeleteRunnableWithProgress implements
		IRunnableWithProgress {
	private final UserManager userAdapter = AdminManager
			.getUserManager();
	private final AuditTableDAO auditTableDAO = new AuditTableDAO();

	private User userPojo = null;

	public UsersDeleteRunnableWithProgress(User userPojo) {
		this.userPojo = userPojo;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException,
			InterruptedException {
		try {
			ISession session = SessionManager.newInstance().getSession(
					PerspectiveUtils.getCurrentPerspectiveId());
			// If the session has no "client" attribute, unboxing throws and the catch below
			// reports it before any step runs.
			boolean isClient = (Boolean) session.getAttribute("client");
			monitor.beginTask(Messages.getString("UsersDeleteRunnableWithProgress.DeletePatient.message"),
					2);

			if(isClient) {
				// Declaring three units counts the unlock step that only client sessions perform.
				monitor.beginTask(Messages.getString("UsersDeleteRunnableWithProgress.DeletePatient.message"),
						3);
				UserLockTableHandler ulth = new UserLockTableHandler();
				ulth.doRecordsUnlock(new User[] { this.userPojo });
				monitor.worked(1);
			}

			// update audit table
			User currentUser = userAdapter.getLoggedInUser();
			AuditTable audit = new AuditTable();
			audit.setAtUpdatedUser(currentUser.getId());
			audit.setAtTable(UserLockTableHandler.USERS.getTableName());
			audit.setAtTableKey(this.userPojo.getId());
			audit.setAtUpdatedDate(new Timestamp(System.currentTimeMillis()));
			audit.setAtEvent("D");
			// The audit save comes before the delete, so a failed delete still leaves its audit
			// row.
			auditTableDAO.save(audit);
			monitor.worked(1);

			this.userAdapter.doDelete(new User[] { this.userPojo });
			monitor.worked(1);
		} catch (Exception e) {
            ExceptionHandler.handleException(e, false);
		} finally {
			monitor.done();
		}
	}
}
