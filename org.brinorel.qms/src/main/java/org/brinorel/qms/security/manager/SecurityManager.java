package org.brinorel.qms.security.manager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.lang.StringUtils;
import org.brinorel.qms.security.dao.IUser;
import org.brinorel.qms.security.dao.impl.SecurityDAOImpl;
import org.brinorel.qms.security.ui.Messages;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * Checks logins against the users of the application's {@link SecurityDAOImpl}, contributed to the extension point
 * <code>org.brinorel.qms.securityDAO</code>. Passwords are kept as their SHA-256 digest in hexadecimal
 * ({@link #encrypt(String)}); after {@link #MAX_FAILED_LOGINS} wrong passwords in a row the account is locked until
 * an administrator resets it.
 */
public class SecurityManager {

	public static final int MAX_FAILED_LOGINS = 3;

	private static final String EXTENSION_POINT = "org.brinorel.qms.securityDAO"; //$NON-NLS-1$

	/**
	 * One shared instance, made on the first call to newInstance.
	 */
	private static SecurityManager instance;

	private SecurityDAOImpl securityDAO;

	private SecurityManager() {
	}

	/**
	 * Synchronized so two threads making the first call together still get one instance.
	 */
	public static synchronized SecurityManager newInstance() {
		if (instance == null) {
			instance = new SecurityManager();
		}
		return instance;
	}

	/**
	 * @param value a password
	 * @return how the password is kept: its SHA-256 digest in hexadecimal
	 */
	public String encrypt(String value) {
		try {
			StringBuilder hex = new StringBuilder();
			// UTF-8 fixes the bytes on every platform, so a password always gives the same stored
			// digest. A null value throws NullPointerException.
			for (byte b : MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8))) { //$NON-NLS-1$
				// Each byte becomes two lower-case hex digits, negative bytes included, so a
				// 32-byte digest gives 64 characters.
				hex.append(String.format("%02x", b)); //$NON-NLS-1$
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide SHA-256, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Checks a login with the contributed security DAO.
	 * @return the user
	 * @throws SecurityException with the message for the user when the login is refused
	 */
	public IUser login(String userId, String password) throws SecurityException {
		return login(getSecurityDAO(), userId, password);
	}

	/**
	 * Checks a login: a wrong password counts against the account and is saved; a right one clears the count.
	 * @return the user
	 * @throws SecurityException with the message for the user when the login is refused
	 */
	public IUser login(SecurityDAOImpl dao, String userId, String password) throws SecurityException {
		// A blank id is refused, but a password of only spaces is not, since passwords are checked
		// exactly as typed.
		if (StringUtils.isBlank(userId) || StringUtils.isEmpty(password)) {
			throw new SecurityException(Messages.getString("Login.missing.message")); //$NON-NLS-1$
		}
		// The id is trimmed before the lookup; the password is not.
		IUser user = dao.getUser(userId.trim());
		if (user == null) {
			// An unknown user gets the same message as a wrong password.
			throw new SecurityException(Messages.getString("Login.wrong.message")); //$NON-NLS-1$
		}
		// A locked account is refused before the password is checked, so even the right password
		// fails and the count stops growing.
		if (user.getLockCounter() >= MAX_FAILED_LOGINS) {
			throw new SecurityException(Messages.getString("Login.locked.message")); //$NON-NLS-1$
		}
		if (!encrypt(password).equals(user.getPassword())) {
			// The count is saved before throwing, so it survives the refused login.
			user.setLockCounter(user.getLockCounter() + 1);
			dao.save(user);
			// The attempt that reaches the limit reports the lock: with a limit of 3, the first
			// two wrong tries say wrong and the third says locked.
			throw new SecurityException(Messages.getString(user.getLockCounter() >= MAX_FAILED_LOGINS
					? "Login.locked.message" : "Login.wrong.message")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Saves only when the count changes, so a normal login writes nothing.
		if (user.getLockCounter() != 0) {
			user.setLockCounter(0);
			dao.save(user);
		}
		return user;
	}

	/**
	 * Synchronized so concurrent logins create the DAO once; after that it is cached.
	 */
	private synchronized SecurityDAOImpl getSecurityDAO() {
		if (this.securityDAO == null) {
			// Each contribution is created in turn and the last one is kept; the first one that
			// fails to be created ends the lookup.
			for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT)) {
				try {
					this.securityDAO = (SecurityDAOImpl) element.createExecutableExtension("class"); //$NON-NLS-1$
				} catch (CoreException e) {
					// A creation failure carries the platform's message rather than a login
					// message.
					throw new SecurityException(e.getMessage());
				}
			}
		}
		// With no contribution at all, the login reports that there are no users.
		if (this.securityDAO == null) {
			throw new SecurityException(Messages.getString("Login.noUsers.message")); //$NON-NLS-1$
		}
		return this.securityDAO;
	}
}
