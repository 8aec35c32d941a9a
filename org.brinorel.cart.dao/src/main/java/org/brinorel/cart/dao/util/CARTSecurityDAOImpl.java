/*
 * Adapts the security layer to this application's user store. Lookups go through a new UserDAO and
 * saves go through the shared CommonManager. Search and persistence failures are passed to
 * ExceptionHandler instead of being thrown, so getUser returns null after a failed search.
 */
package org.brinorel.cart.dao.util;

import org.brinorel.cart.dao.UserDAO;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.cart.exception.ExceptionHandler;
import org.brinorel.qms.hibernate.PersistenceException;
import org.brinorel.qms.hibernate.SearchException;
import org.brinorel.qms.security.dao.IUser;
import org.brinorel.qms.security.dao.impl.SecurityDAOImpl;

public class CARTSecurityDAOImpl extends SecurityDAOImpl {

	public IUser getUser(String assignedCode) throws SecurityException {
		try {
			return new UserDAO().find(assignedCode);
		} catch (SearchException e) {
			ExceptionHandler.handleException(e, false);
		}
		return null;
	}
	
	public void save(IUser user) throws SecurityException {
		try {
			// The user's id is passed as the old key, so CommonManager fires a USER change to its
			// listeners whenever that id is non-empty.
			CommonManager.newInstance().saveUser((User) user, user.getId());
		} catch (PersistenceException e) {
			ExceptionHandler.handleException(e, false);
		}
	}
}
