package com.eldano.jraven.dao;

import com.eldano.jraven.dao.dt.UserHistory;

import org.brinorel.cart.dao.CARTGenericDAO;
import org.brinorel.qms.hibernate.PersistenceException;

/**
 * Read-only DAO for the USERS_HISTORY rows; every save and delete overload shown throws
 * PersistenceException.
 */
public class UserHistoryDAO extends CARTGenericDAO<UserHistory, String> {

	@Override
    public void save(UserHistory entity) throws PersistenceException {
        // this should not be called
		throw new PersistenceException("Saving of USERS_HISTORY records is not supported.");
    }
	
	@Override
    public void save(UserHistory... entities) throws PersistenceException {
        // this should not be called
		throw new PersistenceException("Saving of USERS_HISTORY records is not supported.");
    }
	
	@Override
    public void delete(String... ids) throws PersistenceException {
        // this should not be called
		throw new PersistenceException("Deletion of USERS_HISTORY records is not supported.");
    }
	
	/**
	 * Entity deletes are blocked the same way as id deletes, so no inherited removal path is left.
	 */
	@Override
	public void delete(UserHistory... entities) throws PersistenceException {
        // this should not be called
		throw new PersistenceException("Deletion of USERS_HISTORY records is not supported.");
    }
	
	/**
	 * Per-user bulk delete throws too, so this history is kept even when a user's data is cleared.
	 */
	public int deleteAllForUser(String table, String user) throws PersistenceException {
		// this should not be called
		throw new PersistenceException("Deletion of USERS_HISTORY records is not supported.");
	}

}
