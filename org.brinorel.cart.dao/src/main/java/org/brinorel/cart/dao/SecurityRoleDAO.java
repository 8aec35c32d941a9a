/*
 * Rejects saving a single security role by always throwing; delete and other inherited operations
 * are not overridden.
 */
package org.brinorel.cart.dao;

import org.brinorel.cart.dao.dt.SecurityRole;
import org.brinorel.qms.hibernate.PersistenceException;

public class SecurityRoleDAO
	extends CARTGenericDAO<SecurityRole, String>
{

	@Override
	public void save(SecurityRole entity)
			throws PersistenceException
	{
		throw new PersistenceException(
				"Objects of type SecurityRole are not meant to be modified");
	}
	
}
