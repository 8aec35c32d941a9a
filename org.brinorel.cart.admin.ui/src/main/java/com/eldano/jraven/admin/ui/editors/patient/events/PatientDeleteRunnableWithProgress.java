/*
 * Deletes one patient as a progress-reporting operation. In a client session it first releases the
 * patient's record lock. It then saves a DELETE audit row and finally deletes the patient. Any
 * exception is caught and passed to ExceptionHandler, so run does not rethrow it, and the monitor
 * is closed in every case.
 */
package com.eldano.jraven.admin.ui.editors.patient.events;

import com.eldano.jraven.admin.concurrency.impl.ResidentLockTableHandler;
import com.eldano.jraven.admin.impl.PatientManager;
import com.eldano.jraven.admin.impl.UserManager;
import com.eldano.jraven.commons.auditing.AuditTableEvent;

import java.lang.reflect.InvocationTargetException;
import java.sql.Timestamp;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.brinorel.cart.admin.AdminManager;
import org.brinorel.cart.admin.ui.Messages;
import org.brinorel.cart.dao.AuditTableDAO;
import org.brinorel.cart.dao.dt.AuditTable;
import org.brinorel.cart.dao.dt.Patient;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.util.PerspectiveUtils;

public class PatientDeleteRunnableWithProgress
	implements IRunnableWithProgress
{
	private final PatientManager patAdapter = AdminManager.getPatientManager();
	private final AuditTableDAO auditTableDAO = new AuditTableDAO();
	private final UserManager userManager = AdminManager.getUserManager();
	private Patient patient = null;
	
	public PatientDeleteRunnableWithProgress(Patient resident)
	{
		this.patient = resident;
	}
	
	public void run(IProgressMonitor monitor)
		throws InvocationTargetException, InterruptedException
	{
		try
		{
			ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
			// If the session has no "client" attribute, this unboxing throws. The throw is caught
			// below before anything is unlocked, audited or deleted.
			boolean isClient = (Boolean) session.getAttribute("client");
			monitor.beginTask(Messages.getString("PatientDeleteRunnableWithProgress.DeletePatient.message"), 2);
			
			// Client sessions restart the task with 3 units, one each for unlock, audit and
			// delete. Otherwise the 2 units cover audit and delete.
			if (isClient) {
				monitor.beginTask(Messages.getString("PatientDeleteRunnableWithProgress.DeletePatient.message"), 3);
				ResidentLockTableHandler rlth = new ResidentLockTableHandler();
				rlth.doRecordsUnlock(new Patient[]{patient});
				monitor.worked(1);
			}
			
			User currentUser = userManager.getLoggedInUser();
			AuditTable audit = new AuditTable();
			audit.setAtUpdatedUser(currentUser.getId());
			audit.setAtTable(ResidentLockTableHandler.PATIENT.getTableName());
			audit.setAtTableKey(patient.getId());
			audit.setAtUpdatedDate(new Timestamp(System.currentTimeMillis()));
			audit.setAtEvent(AuditTableEvent.DELETE.toString());
			// Saved before the delete, so a delete that fails after this point still leaves the
			// DELETE entry.
			auditTableDAO.save(audit);
			monitor.worked(1);
			
			patAdapter.doDelete(new Patient[]{ patient });
			monitor.worked(1);
		}
		
		catch (Exception e)
		{
			ExceptionHandler.handleException(e, this.getClass().getName(), false);
		}
		
		finally
		{
			// Runs after success and failure alike, so the monitor does not stay mid-task after an
			// exception.
			monitor.done();
		}
	}
}
