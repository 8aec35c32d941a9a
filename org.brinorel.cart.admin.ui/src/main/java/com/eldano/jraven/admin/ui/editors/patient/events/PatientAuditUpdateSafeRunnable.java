package com.eldano.jraven.admin.ui.editors.patient.events;

import com.eldano.jraven.admin.concurrency.impl.ResidentLockTableHandler;
import com.eldano.jraven.admin.impl.UserManager;
import com.eldano.jraven.commons.auditing.AuditTableEvent;

import java.sql.Timestamp;

import org.eclipse.core.runtime.ISafeRunnable;
import org.brinorel.cart.admin.AdminManager;
import org.brinorel.cart.dao.AuditTableDAO;
import org.brinorel.cart.dao.dt.AuditTable;
import org.brinorel.qms.exception.ExceptionHandler;

/**
 * Writes one UPDATE audit row for a patient, keyed by its database key, with the logged-in user's
 * id and the current time. When run through the platform's SafeRunner, any exception from run goes
 * to handleException, which passes it to ExceptionHandler with the class name.
 */
public class PatientAuditUpdateSafeRunnable implements ISafeRunnable {

	private String patientDbPk = null;
	
	/**
	 * Fetched when the runnable is created, but the logged-in user is only read when run executes.
	 */
	private final UserManager userAdapter = AdminManager.getUserManager();
	
	private final AuditTableDAO atDao = new AuditTableDAO();
	
	public PatientAuditUpdateSafeRunnable(String residentDbPk) {
		this.patientDbPk = residentDbPk;
	}
	
	@Override
	public void handleException(Throwable exception) {
		ExceptionHandler.handleException(exception, this.getClass().getName(), true);
	}

	@Override
	public void run() throws Exception {		
		AuditTable at = new AuditTable();
		at.setAtEvent(AuditTableEvent.UPDATE.toString());
		at.setAtTable(ResidentLockTableHandler.PATIENT.getTableName());
		at.setAtTableKey(this.patientDbPk);
		at.setAtUpdatedUser(userAdapter.getLoggedInUser().getId());
		at.setAtUpdatedDate(new Timestamp(System.currentTimeMillis()));		
		atDao.save(at);
	}

}
