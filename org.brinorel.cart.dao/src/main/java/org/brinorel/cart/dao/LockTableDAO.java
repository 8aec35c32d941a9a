/*
 * Saves lock records through the generic CART DAO, first reading the user stored in the session of
 * the current perspective, then handing the entity to the inherited save.
 */
package org.brinorel.cart.dao;

import org.brinorel.cart.dao.dt.LockTable;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.qms.hibernate.PersistenceException;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.util.PerspectiveUtils;

/**
 * Manages instances of {@link LockTable} objects in the database using 
 * Hibernate.
 */
public class LockTableDAO 
	extends CARTGenericDAO<LockTable, String>
{
	/* (non-Javadoc)
	 * @see org.brinorel.qms.hibernate.dao.GenericDAO#save(org.brinorel.qms.hibernate.bo.BusinessObject)
	 */
	@Override
	public void save(LockTable entity) 
			throws PersistenceException
	{
		// The session is looked up per current perspective, so the user read here depends on which
		// perspective is active.
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		User u = (User) session.getAttribute("USER");
		if (u != null)
		{
			u.getId();
		}
		// Runs whether or not a user was found.
		super.save(entity);
	}
}
