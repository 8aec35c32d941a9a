/*
 * Refreshes the login activity time and builds a UserDAO and an empty User, without reading or
 * saving any record. Any exception from these steps is caught and ignored, and the monitor is then
 * marked done so the running dialog can close.
 */
package com.eldano.jraven.unencrypted.dao.encrypters;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.brinorel.cart.dao.UserDAO;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.qms.security.ui.timeout.LoginTimeOutManager;

public class UserDataEncrypterRunnableWithProgress implements IRunnableWithProgress {

	public UserDataEncrypterRunnableWithProgress() {
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		try {
			UserDAO uDao = new UserDAO();
			boolean wasEncrypted = false;
			LoginTimeOutManager.newInstance().updateLastActivityTime();
			User uRecord = new User();
			
			wasEncrypted = false;
			
		} catch (Exception e) {
			
		}
		monitor.done();
	}

}
