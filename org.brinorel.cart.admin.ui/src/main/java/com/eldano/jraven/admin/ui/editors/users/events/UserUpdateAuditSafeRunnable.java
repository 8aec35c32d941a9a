/*
 * Writes one UPDATE row to the audit table for a user record, stamped with the logged-in user's id
 * and the current time. As an ISafeRunnable, any exception thrown by run() is meant to reach
 * handleException, which passes it to the shared exception handler with this class's name.
 */
package com.eldano.jraven.admin.ui.editors.users.events;

import com.eldano.jraven.admin.concurrency.impl.UserLockTableHandler;
import com.eldano.jraven.admin.impl.UserManager;
import com.eldano.jraven.commons.auditing.AuditTableEvent;

import java.sql.Timestamp;

import org.eclipse.core.runtime.ISafeRunnable;
import org.brinorel.cart.admin.AdminManager;
import org.brinorel.cart.dao.AuditTableDAO;
import org.brinorel.cart.dao.dt.AuditTable;
import org.brinorel.qms.exception.ExceptionHandler;

public class UserUpdateAuditSafeRunnable implements ISafeRunnable {
	/**
	 * Stored as the audit row's table key for the users table.
	 */
	private String userDbPk = null;

	private final UserManager userAdapter = AdminManager.getUserManager();
	private final AuditTableDAO atDao = new AuditTableDAO();

	/**
	 * The key is kept exactly as passed, including null.
	 */
	public UserUpdateAuditSafeRunnable(String employeeDbPk) {
		this.userDbPk = employeeDbPk;
	}

	/**
	 * The handler for exceptions thrown from the {@link #run()} method.
	 */
	@Override
	public void handleException(Throwable exception) {
        ExceptionHandler.handleException(exception, this.getClass()
				.getName(), true);

	}

	@Override
	public void run() throws Exception {
		AuditTable at = new AuditTable();
		at.setAtEvent(AuditTableEvent.UPDATE.toString());
		at.setAtTable(UserLockTableHandler.USERS.getTableName());
		at.setAtTableKey(this.userDbPk);
		at.setAtUpdatedUser(userAdapter.getLoggedInUser().getId());
		at.setAtUpdatedDate(new Timestamp(System.currentTimeMillis()));
		// A failure in the lookup of the logged-in user or in the save propagates out of run().
		atDao.save(at);
	}

}
