package org.brinorel.cart.dao;

import java.io.Serializable;

import org.hibernate.SessionFactory;
import org.brinorel.qms.hibernate.HibernateException;
import org.brinorel.qms.hibernate.dao.GenericDAO;

/**
 * Generic DAO for the .dao package; all data access goes through the
 * session factory of this package's {@link Activator}.
 * 
 * CAUTION: If you put any setting, instance, or static variable
 * in this class, it could easily introduce data from one database
 * connection to another or one user to another.
 *  
 * @param <T> Object type used by the DAO.
 * @param <ID> Identifier type for the object used by the DAO.
 */
public class CARTGenericDAO<T, ID extends Serializable>
	extends GenericDAO<T, ID>
{

	/* (non-Javadoc)
	 * @see Activator#closeSessionFactory()
	 */
	public void closeSessionFactory()
			throws HibernateException
	{
		// This closes the factory shared by every DAO in the package, not just this instance.
		Activator.getDefault().closeSessionFactory();
	}

	/* (non-Javadoc)
	 * @see Activator#getSessionFactory()
	 */
	public SessionFactory getSessionFactory()
			throws HibernateException
	{
		// The factory is looked up on every call and never cached in a field; the class comment
		// explains why instance state is avoided.
		return Activator.getDefault().getSessionFactory();
	}

}
