/*
 * Refreshes the login activity time and creates a UserHistoryDAO and an empty UserHistory, reading
 * and saving nothing. Any exception from these steps is caught and dropped, and then the monitor
 * is marked done so a ProgressMonitorDialog running it can close.
 */
package com.eldano.jraven.unencrypted.dao.encrypters;

import com.eldano.jraven.dao.UserHistoryDAO;
import com.eldano.jraven.dao.dt.UserHistory;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.brinorel.qms.security.ui.timeout.LoginTimeOutManager;

public class UserHistoryDataEncrypterRunnableWithProgress implements IRunnableWithProgress {

	public UserHistoryDataEncrypterRunnableWithProgress() {
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		try {
			UserHistoryDAO uhDao = new UserHistoryDAO();
			boolean wasEncrypted = false;
			LoginTimeOutManager.newInstance().updateLastActivityTime();
			UserHistory uhRecord = new UserHistory();
			wasEncrypted = false;
		} catch (Exception e) {
			
		}
		monitor.done();
	}

}
