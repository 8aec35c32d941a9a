/*
 * Deletes one provider under a progress monitor. In a client session it first releases the
 * provider's record lock, then saves a "D" audit row with the logged-in user and the current time,
 * and then deletes the provider through the provider manager. Any exception from these steps is
 * reported and not rethrown, so run() returns normally even when the deletion fails. The monitor
 * is finished in every case.
 */
package com.eldano.jraven.admin.ui.editors.provider.events;

import com.eldano.jraven.admin.concurrency.impl.FacilityLockTableHandler;
import com.eldano.jraven.admin.impl.ProviderManager;
import com.eldano.jraven.admin.impl.UserManager;

import java.lang.reflect.InvocationTargetException;
import java.sql.Timestamp;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.brinorel.cart.admin.AdminManager;
import org.brinorel.cart.admin.ui.Messages;
import org.brinorel.cart.dao.AuditTableDAO;
import org.brinorel.cart.dao.dt.AuditTable;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.cart.exception.ExceptionHandler;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.util.PerspectiveUtils;

public class ProviderDeleteRunnableWithProgress implements IRunnableWithProgress {
	private final UserManager userManager = AdminManager.getUserManager();
	private final ProviderManager provAdapter = AdminManager
			.getProviderManager();
	private final AuditTableDAO auditTableDAO = new AuditTableDAO();

	/**
	 * Supplies both the key for the audit row and the record for the unlock and delete calls.
	 */
	private Provider providerPojo = null;

	public ProviderDeleteRunnableWithProgress(Provider facilityPojo) {
		this.providerPojo = facilityPojo;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException,
			InterruptedException {

		try {
			ISession session = SessionManager.newInstance().getSession(
					PerspectiveUtils.getCurrentPerspectiveId());
			// A missing "client" attribute makes this unboxing throw, which the catch below
			// reports, so nothing is unlocked, audited or deleted.
			boolean isClient = (Boolean) session.getAttribute("client");
			// Two work units cover the audit and delete steps.
			monitor.beginTask(Messages.getString("ProviderDeleteRunnableWithProgress.DeletePatient.message"),
					2);

			if(isClient) {
				// The client path declares three units so that the extra unlock step is counted
				// too.
				monitor.beginTask(Messages.getString("ProviderDeleteRunnableWithProgress.DeletePatient.message"),
						3);
				FacilityLockTableHandler flth = new FacilityLockTableHandler();
				flth.doRecordsUnlock(new Provider[] { this.providerPojo });
				monitor.worked(1);
			}

			// update audit table
			User currentUser = userManager.getLoggedInUser();
			AuditTable audit = new AuditTable();
			audit.setAtUpdatedUser(currentUser.getId());
			audit.setAtTable(FacilityLockTableHandler.PROVIDER.getTableName());
			audit.setAtTableKey(this.providerPojo.getId());
			audit.setAtUpdatedDate(new Timestamp(System.currentTimeMillis()));
			// The audit row is saved before the delete, so a delete that fails still leaves a "D"
			// row behind.
			audit.setAtEvent("D");
			auditTableDAO.save(audit);
			monitor.worked(1);

			this.provAdapter.doDelete(new Provider[] { this.providerPojo });
			monitor.worked(1);
		} catch (Exception e) {
            // Catching here keeps InvocationTargetException from ever reaching the caller of
            // run().
            ExceptionHandler.handleException(e, false);
		} finally {
			monitor.done();
		}
	}
}
