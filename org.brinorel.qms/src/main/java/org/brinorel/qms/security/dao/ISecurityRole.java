package org.brinorel.qms.security.dao;

/**
 * A role that grants a user his permissions.
 */
public interface ISecurityRole {

	String getId();

	/**
	 * ShowLoginAction stores the description of the user's first role in the session as USER_ROLE.
	 */
	String getDescription();
}
