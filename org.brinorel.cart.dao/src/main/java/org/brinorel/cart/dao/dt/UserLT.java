/*
 * Holds the fields of a user as the user list shows them, as a serializable bean with a getter and
 * a setter for each field. Identity goes by id: two instances with the same non-null id are equal,
 * and an instance without an id equals only itself. The hash follows the same rule, so it changes
 * when the id is set or changed.
 */
package org.brinorel.cart.dao.dt;

import java.io.Serializable;
import java.util.Date;

/**
 * A user as the user list shows him (read only).
 */
public class UserLT implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String firstName;

	private String lastName;

	private Provider provider;

	private SecurityRole securityRole;

	private Date activationDate;

	private Date terminationDate;

	private String mds20Support;

	private int lockCounter;

	private int securityQuestionLockCounter;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public Provider getProvider() {
		return provider;
	}

	public void setProvider(Provider provider) {
		this.provider = provider;
	}

	public SecurityRole getSecurityRole() {
		return securityRole;
	}

	public void setSecurityRole(SecurityRole securityRole) {
		this.securityRole = securityRole;
	}

	public Date getActivationDate() {
		return activationDate;
	}

	public void setActivationDate(Date activationDate) {
		this.activationDate = activationDate;
	}

	public Date getTerminationDate() {
		return terminationDate;
	}

	public void setTerminationDate(Date terminationDate) {
		this.terminationDate = terminationDate;
	}

	public String getMds20Support() {
		return mds20Support;
	}

	public void setMds20Support(String mds20Support) {
		this.mds20Support = mds20Support;
	}

	public int getLockCounter() {
		return lockCounter;
	}

	public void setLockCounter(int lockCounter) {
		this.lockCounter = lockCounter;
	}

	public int getSecurityQuestionLockCounter() {
		return securityQuestionLockCounter;
	}

	public void setSecurityQuestionLockCounter(int securityQuestionLockCounter) {
		this.securityQuestionLockCounter = securityQuestionLockCounter;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Subclasses pass the instanceof test. An instance without an id never equals another one,
		// even one whose id is also null, and the null check keeps the call below from failing. If
		// only the other id is null, equals returns false.
		if (!(obj instanceof UserLT) || this.id == null) {
			return false;
		}
		return this.id.equals(((UserLT) obj).id);
	}

	@Override
	public int hashCode() {
		// Hashing by identity when there is no id keeps the hash in line with equals. For example,
		// two new users with null ids make two entries in a HashSet.
		return this.id == null ? System.identityHashCode(this) : this.id.hashCode();
	}
}
