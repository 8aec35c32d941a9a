/*
 * Drives the manager's login against a data access object that serves one in-memory user and
 * records each save, so refusals, the lock counter and the lock are checked without a database.
 * JUnit makes a new instance for each test, so every test starts with the counter at zero.
 */
package org.brinorel.qms.security.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.brinorel.qms.security.dao.ISecurityRole;
import org.brinorel.qms.security.dao.IUser;
import org.brinorel.qms.security.dao.impl.SecurityDAOImpl;
import org.brinorel.qms.security.ui.Messages;
import org.junit.jupiter.api.Test;

/**
 * The login check that the login dialog runs: what it refuses (the accepted login is CartLoginTest's, on the
 * database).
 */
class SecurityManagerTest {

	private final SecurityManager manager = SecurityManager.newInstance();

	/**
	 * The stored password is the manager's encrypted form of "secret", the password that counts as
	 * right.
	 */
	private final User admin = new User("admin", manager.encrypt("secret"));

	private final List<IUser> saved = new ArrayList<IUser>();

	private final SecurityDAOImpl dao = new SecurityDAOImpl() {
		public IUser getUser(String assignedCode) {
			// Only the id "admin" finds a user; any other code gets null, the unknown-user case.
			return admin.getId().equals(assignedCode) ? admin : null;
		}

		public void save(IUser user) {
			saved.add(user);
		}
	};

	@Test
	void wrongOrEmptyPasswordIsRefused() {
		SecurityException wrong = assertThrows(SecurityException.class, () -> manager.login(dao, "admin", "Secret"));
		assertEquals(Messages.getString("Login.wrong.message"), wrong.getMessage());
		// A password wrong only in case raises the counter to 1 and saves the user exactly once.
		assertEquals(1, admin.getLockCounter());
		assertEquals(List.of(admin), saved);
		assertThrows(SecurityException.class, () -> manager.login(dao, "nobody", "secret"));
		// An empty password gets its own message, not the wrong-password one.
		SecurityException empty = assertThrows(SecurityException.class, () -> manager.login(dao, "admin", ""));
		assertEquals(Messages.getString("Login.missing.message"), empty.getMessage());
	}

	@Test
	void thirdWrongPasswordLocksTheAccount() {
		for (int i = 0; i < 2; i++) {
			assertThrows(SecurityException.class, () -> manager.login(dao, "admin", "wrong"));
		}
		// Two failures leave the counter at 2; the third locks the account.
		SecurityException third = assertThrows(SecurityException.class, () -> manager.login(dao, "admin", "wrong"));
		assertEquals(Messages.getString("Login.locked.message"), third.getMessage());
		// Once locked, even the right password is refused.
		assertThrows(SecurityException.class, () -> manager.login(dao, "admin", "secret"));
	}

	/**
	 * Keeps only the id, password and lock counter that login uses; roles and the security
	 * question counter are fixed.
	 */
	private static class User implements IUser {
		private final String id;
		private String password;
		private int lockCounter;

		User(String id, String password) {
			this.id = id;
			this.password = password;
		}

		public String getId() { return id; }
		public Iterable<? extends ISecurityRole> getSecurityRoles() { return Collections.emptyList(); }
		public String getPassword() { return password; }
		public void setPassword(String password) { this.password = password; }
		public int getLockCounter() { return lockCounter; }
		public void setLockCounter(int lockCounter) { this.lockCounter = lockCounter; }
		public int getSecurityQuestionLockCounter() { return 0; }
		public void setSecurityQuestionLockCounter(int counter) { }
		public String getMds20Support() { return "0"; }
	}
}
