package com.eldano.jraven.dao;

import com.eldano.jraven.dao.dt.ProviderHistory;

import org.brinorel.cart.dao.CARTGenericDAO;
import org.brinorel.qms.hibernate.PersistenceException;

/**
 * Read-only DAO for provider history; every save and delete overload, including deleteAllForUser,
 * throws.
 */
public class ProviderHistoryDAO extends CARTGenericDAO<ProviderHistory, String> {

	@Override
	public void delete(String... ids) throws PersistenceException {
		// this should not be called
		throw new PersistenceException("Deletion of PROVIDER_HISTORY records is not supported.");

	}

	@Override
	public void delete(ProviderHistory... entities) throws PersistenceException {
		// this should not be called
		throw new PersistenceException("Deletion of PROVIDER_HISTORY records is not supported.");

	}

	/**
	 * Both the single and varargs save overloads are overridden, so no inherited save path stays
	 * open.
	 */
	@Override
	public void save(ProviderHistory entity) throws PersistenceException {
		// this should not be called
		throw new PersistenceException("Saving of PROVIDER_HISTORY records is not supported.");

	}

	@Override
	public void save(ProviderHistory... entities) throws PersistenceException {
		// this should not be called
		throw new PersistenceException("Saving of PROVIDER_HISTORY records is not supported.");

	}

	/**
	 * Per-user bulk delete throws too, so user cleanup never removes provider history rows.
	 */
	public int deleteAllForUser(String table, String user) throws PersistenceException {
		// this should not be called
		throw new PersistenceException("Deletion of PROVIDER_HISTORY records is not supported.");
	}    

}
