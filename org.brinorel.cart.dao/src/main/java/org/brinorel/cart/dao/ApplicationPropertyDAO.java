package org.brinorel.cart.dao;

import org.brinorel.cart.dao.dt.ApplicationProperty;
import org.brinorel.qms.hibernate.PersistenceException;

/**
 * The data access object for application properties.  Application
 * properties are not intended to be modified in the CART application.
 */
public class ApplicationPropertyDAO
	extends CARTGenericDAO<ApplicationProperty, String>
{

	/* (non-Javadoc)
	 * @see org.brinorel.qms.hibernate.dao.GenericDAO#save(org.brinorel.qms.hibernate.bo.BusinessObject)
	 */
	@Override
	public void save(ApplicationProperty entity)
			throws PersistenceException
	{
		// Writes are refused for this type; reads through the inherited finders still work, and
		// delete is refused in the same way.
		throw new PersistenceException(
				"Objects of type ApplicationProperty are not meant to be modified");
	}

	/* (non-Javadoc)
	 * @see org.brinorel.qms.hibernate.dao.GenericDAO#delete(org.brinorel.qms.hibernate.bo.BusinessObject[])
	 */
	@Override
	public void delete(ApplicationProperty... entities) 
			throws PersistenceException 
	{
		// Delete is refused like save; only the array form is overridden here, so the inherited
		// delete-by-id path stays as the base class defines it.
		throw new PersistenceException(
				"Objects of type ApplicationProperty are not meant to be modified");
	}

}
