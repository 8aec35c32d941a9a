/*
 * Holds one user account: login data, name, contact details, facility, one SecurityRole, lock
 * counters, audit fields and account dates. Every field is a plain property with no checks, and
 * equality depends only on the id. getSecurityRoles presents the single role as a list.
 */
package org.brinorel.cart.dao.dt;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.brinorel.cart.dao.util.ISecurityRoleProvider;
import org.brinorel.qms.security.dao.IUser;

/**
 * A user of the program: login, password, name, contact, role, facility and the dates of his account.
 */
public class User implements IUser, ISecurityRoleProvider, Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	/**
	 * Stored and returned exactly as set. Nothing in this class hashes or checks it.
	 */
	private String password;

	private String firstName;

	private String middleName;

	private String lastName;

	private String email;

	private String phoneNumber;

	private String phoneExtension;

	/**
	 * Nothing here compares activationDate with terminationDate or the current time. Either one
	 * may be null.
	 */
	private Date activationDate;

	private Date terminationDate;

	private String mds20Support;

	private Provider provider;

	private SecurityRole securityRole;

	/**
	 * A primitive that starts at 0. No method here changes it except its setter, and
	 * securityQuestionLockCounter below works the same way.
	 */
	private int lockCounter;

	private int securityQuestionLockCounter;

	/**
	 * A new instance starts with true here, unlike the other primitives, which start at 0 or
	 * false.
	 */
	private boolean showHomescreen = true;

	private Date createDate;

	private String createUser;

	private Date updateDate;

	private String updateUser;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getPhoneExtension() {
		return phoneExtension;
	}

	public void setPhoneExtension(String phoneExtension) {
		this.phoneExtension = phoneExtension;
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

	/**
	 * Uses a get prefix rather than is for this boolean. Any code that looks the property up by
	 * accessor name has to match that name.
	 */
	public boolean getShowHomescreen() {
		return showHomescreen;
	}

	public void setShowHomescreen(boolean showHomescreen) {
		this.showHomescreen = showHomescreen;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public String getUpdateUser() {
		return updateUser;
	}

	public void setUpdateUser(String updateUser) {
		this.updateUser = updateUser;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// A user without an id equals only itself. Otherwise two User objects are equal when their
		// ids match, whatever their other fields.
		if (!(obj instanceof User) || this.id == null) {
			return false;
		}
		return this.id.equals(((User) obj).id);
	}

	@Override
	public int hashCode() {
		// Uses the identity hash until an id is set, to stay consistent with equals. The value
		// changes once the id is assigned.
		return this.id == null ? System.identityHashCode(this) : this.id.hashCode();
	}

	/**
	 * @return the user's one role, as a list
	 */
	public List<SecurityRole> getSecurityRoles() {
		// Returns an empty list when no role is set, or a one-element list otherwise. Both lists
		// are immutable, so calling add on them throws UnsupportedOperationException, and roles
		// change only through setSecurityRole.
		return this.securityRole == null ? Collections.<SecurityRole> emptyList() : Collections.singletonList(this.securityRole);
	}
}
