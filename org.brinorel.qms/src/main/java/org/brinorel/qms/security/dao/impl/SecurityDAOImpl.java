package org.brinorel.qms.security.dao.impl;

import org.brinorel.qms.security.dao.IUser;

/**
 * Reads and saves the users that log in; the application binds it to its own user entity.
 */
public abstract class SecurityDAOImpl {

	/**
	 * @param assignedCode the user's id
	 * @return the user, or null when there is none
	 */
	public abstract IUser getUser(String assignedCode) throws SecurityException;

	/**
	 * SecurityManager saves through here after each wrong password, and when an accepted login
	 * clears the count.
	 */
	public abstract void save(IUser user) throws SecurityException;
}
