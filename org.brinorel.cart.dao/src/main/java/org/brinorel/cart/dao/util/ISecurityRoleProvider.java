package org.brinorel.cart.dao.util;

import org.brinorel.cart.dao.dt.SecurityRole;

/**
 * Allow the code to find the user's security role without depending on the class
 */
public interface ISecurityRoleProvider {

	/**
	 * Get the property used to look up the security role on the object
	 */
	public SecurityRole getSecurityRole();
}
