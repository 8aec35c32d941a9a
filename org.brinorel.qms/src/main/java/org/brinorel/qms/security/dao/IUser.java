package org.brinorel.qms.security.dao;

/**
 * A user who logs in: his id, password, roles and the counters of failed attempts.
 */
public interface IUser {

	/**
	 * SecurityManager looks users up by this id after trimming what was typed.
	 */
	String getId();

	/**
	 * @return the roles that grant the user his permissions
	 */
	Iterable<? extends ISecurityRole> getSecurityRoles();

	String getPassword();

	void setPassword(String password);

	/**
	 * @return the number of failed logins in a row
	 */
	int getLockCounter();

	/**
	 * SecurityManager refuses logins once this reaches MAX_FAILED_LOGINS, and sets it back to 0
	 * after an accepted login.
	 */
	void setLockCounter(int lockCounter);

	/**
	 * @return the number of wrong answers to the security question in a row
	 */
	int getSecurityQuestionLockCounter();

	void setSecurityQuestionLockCounter(int securityQuestionLockCounter);

	/**
	 * @return "1" when the user works with MDS 2.0 assessments too
	 */
	String getMds20Support();
}
