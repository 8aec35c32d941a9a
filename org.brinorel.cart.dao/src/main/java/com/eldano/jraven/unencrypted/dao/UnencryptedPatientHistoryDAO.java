/*
 * Gives read-only access to patient history rows of type UnencryptedPatientHistory. Each save and
 * delete method written here throws PersistenceException without reading its arguments, which
 * leaves only the inherited CARTGenericDAO operations able to succeed.
 */
package com.eldano.jraven.unencrypted.dao;

import com.eldano.jraven.unencrypted.dao.dt.UnencryptedPatientHistory;

import org.brinorel.cart.dao.CARTGenericDAO;
import org.brinorel.qms.hibernate.PersistenceException;

/**
 * Data Access Object used to read a old unencrypted patient history data.
 */

public class UnencryptedPatientHistoryDAO extends
		CARTGenericDAO<UnencryptedPatientHistory, String> {

	/**
	 * Holds no state; the read behaviour is all inherited.
	 */
	public UnencryptedPatientHistoryDAO() {}

	/**
	 * Throws exception.
	 * 
	 * @see org.brinorel.qms.hibernate.GenericDAO#save(java.lang.Object)
	 */
	@Override
	public void save(UnencryptedPatientHistory entity) throws PersistenceException {
		// The single-entity save throws at once, so nothing reaches the database.
		throw new PersistenceException("Saving of PATIENT_HISTORY records are not supported.");

	}

	/**
	 * Throws exception.
	 * 
	 * @see org.brinorel.qms.hibernate.GenericDAO#save(java.lang.Object[])
	 */
	@Override
	public void save(UnencryptedPatientHistory... entities) throws PersistenceException {
		// Same refusal for the varargs form, whatever the array holds.
		throw new PersistenceException("Saving of PATIENT_HISTORY records are not supported.");

	}

	/**
	 * @see org.brinorel.qms.hibernate.GenericDAO#delete(java.lang.Object[])
	 */
	@Override
	public void delete(UnencryptedPatientHistory... entities)
			throws PersistenceException {
		// Deletion by entity is refused with the same wording as deletion by id.
		throw new PersistenceException("Deletion of PATIENT_HISTORY records are not supported.");
		
	}

	/**
	 * @see org.brinorel.qms.hibernate.GenericDAO#delete(java.io.Serializable[])
	 */
	@Override
	public void delete(String... ids) throws PersistenceException {
		// Ids are never examined; the call throws before any lookup.
		throw new PersistenceException("Deletion of PATIENT_HISTORY records are not supported.");
		
	}

	/**
	 * Not supported for this class; always throws.
	 * 
	 * @see org.brinorel.cart.dao.CARTGenericDAO#deleteAllForUser(java.lang.String, java.lang.String) 
	 */
	public int deleteAllForUser(String table, String user)
			throws PersistenceException {
		
        // Neither the table nor the user argument is used, and no count is returned.
        throw new PersistenceException("Deletion of PATIENT_HISTORY records are not supported.");

	}
}
