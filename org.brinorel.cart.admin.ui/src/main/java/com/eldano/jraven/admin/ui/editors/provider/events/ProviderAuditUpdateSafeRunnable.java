/*
 * Writes one UPDATE row to the audit table for a provider record, stamped with the logged-in
 * user's id and the current time. As an Eclipse ISafeRunnable, it expects a caller to run run()
 * and to route any thrown exception to handleException, which reports it to the shared exception
 * handler under this class's name.
 */
package com.eldano.jraven.admin.ui.editors.provider.events;

import com.eldano.jraven.admin.concurrency.impl.FacilityLockTableHandler;
import com.eldano.jraven.admin.impl.UserManager;
import com.eldano.jraven.commons.auditing.AuditTableEvent;

import java.sql.Timestamp;

import org.eclipse.core.runtime.ISafeRunnable;
import org.brinorel.cart.admin.AdminManager;
import org.brinorel.cart.dao.AuditTableDAO;
import org.brinorel.cart.dao.dt.AuditTable;
import org.brinorel.qms.exception.ExceptionHandler;

public class ProviderAuditUpdateSafeRunnable implements ISafeRunnable {
	/**
	 * Becomes the audit row's table key, so it must hold the provider's database key.
	 */
	private String providerDbPk = null;

	private final UserManager userAdapter = AdminManager.getUserManager();
	private final AuditTableDAO atDao = new AuditTableDAO();

	/**
	 * The key is stored as given and is not checked here, so a null key reaches the audit row
	 * unchanged.
	 */
	public ProviderAuditUpdateSafeRunnable(String facilityDbPk) {
		this.providerDbPk = facilityDbPk;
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
		at.setAtTable(FacilityLockTableHandler.PROVIDER.getTableName());
		at.setAtTableKey(this.providerDbPk);
		at.setAtUpdatedUser(userAdapter.getLoggedInUser().getId());
		at.setAtUpdatedDate(new Timestamp(System.currentTimeMillis()));
		// Saving is the only persisting step, and any failure before or during it propagates to
		// handleException.
		atDao.save(at);
	}

}
