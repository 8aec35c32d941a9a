package org.brinorel.qms.security.actions;

import org.brinorel.qms.security.dao.IUser;
import org.brinorel.qms.security.manager.SecurityManager;

/**
 * Resets a user's password to his user id and unlocks the account; the caller saves the user.
 */
public class PasswordRotator {

	public void rotatePassword(String userId, IUser user) {
		// Stored through encrypt like any password, so the user then logs in with his id as the
		// password.
		user.setPassword(SecurityManager.newInstance().encrypt(userId));
		// Both counters are cleared so neither lockout remains after the reset; nothing is saved
		// here.
		user.setLockCounter(0);
		user.setSecurityQuestionLockCounter(0);
	}
}
