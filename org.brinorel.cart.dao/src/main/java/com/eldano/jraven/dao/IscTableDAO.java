/*
 * Makes the String-keyed store of IscTableRecord rows read-only: each save and delete overload
 * declared here throws PersistenceException with the same message and never reaches storage.
 * Anything not overridden here, such as lookups, is left to CARTGenericDAO.
 */
package com.eldano.jraven.dao;

import com.eldano.jraven.dao.dt.IscTableRecord;

import org.brinorel.cart.dao.CARTGenericDAO;
import org.brinorel.qms.hibernate.PersistenceException;

public class IscTableDAO extends CARTGenericDAO<IscTableRecord, String> {

	@Override
	public void delete(IscTableRecord... entities) throws PersistenceException {
		throw new PersistenceException("The ISC lookup table is not to be modified.");
	}

	@Override
	public void delete(String... ids) throws PersistenceException {
		throw new PersistenceException("The ISC lookup table is not to be modified.");
	}

	public int deleteAllForUser(String table, String user) throws PersistenceException {
		throw new PersistenceException("The ISC lookup table is not to be modified.");
	}

	@Override
	public void save(IscTableRecord... entities) throws PersistenceException {
		throw new PersistenceException("The ISC lookup table is not to be modified.");
	}

	@Override
	public void save(IscTableRecord entity) throws PersistenceException {
		throw new PersistenceException("The ISC lookup table is not to be modified.");
	}

}
