/*
 * Gives read-only access to assessment history rows of type UnencryptedAssessmentHistory. Every
 * save and delete method written here, deleteAllForUser included, throws PersistenceException at
 * once, so only the inherited CARTGenericDAO operations can succeed.
 */
package com.eldano.jraven.unencrypted.dao;

import com.eldano.jraven.unencrypted.dao.dt.UnencryptedAssessmentHistory;

import org.brinorel.cart.dao.CARTGenericDAO;
import org.brinorel.qms.hibernate.PersistenceException;

/**
 * Data Access Object used to read a old unencrypted patient history data.
 */

public class UnencryptedAssessmentHistoryDAO extends
		CARTGenericDAO<UnencryptedAssessmentHistory, String> {

	/**
	 * Sets up no state of its own; all behaviour beyond the refusals below comes from
	 * CARTGenericDAO.
	 */
	public UnencryptedAssessmentHistoryDAO() {}

	/**
	 * Throws exception.
	 * 
	 * @see org.brinorel.qms.hibernate.GenericDAO#save(java.lang.Object)
	 */
	@Override
	public void save(UnencryptedAssessmentHistory entity) throws PersistenceException {
		// The exception is thrown before the entity is looked at, so a null argument fails the
		// same way and nothing is written.
		throw new PersistenceException("Saving of unencrypted PATIENT_HISTORY records are not supported.");

	}

	/**
	 * Throws exception.
	 * 
	 * @see org.brinorel.qms.hibernate.GenericDAO#save(java.lang.Object[])
	 */
	@Override
	public void save(UnencryptedAssessmentHistory... entities) throws PersistenceException {
		String exceptionMessage = "Saving of unencrypted PATIENT_HISTORY records are not supported.";
		// The varargs form fails alike whether the array is null, empty or full.
		throw new PersistenceException(exceptionMessage);

	}

	/**
	 * @see org.brinorel.qms.hibernate.GenericDAO#delete(java.lang.Object[])
	 */
	@Override
	public void delete(UnencryptedAssessmentHistory... entities)
			throws PersistenceException {
		// Deleting by entity is refused, so no row of this type can be removed through this DAO.
		throw new PersistenceException("Deletions of unencrypted PATIENT_HISTORY records are not supported.");
		
	}

	/**
	 * @see org.brinorel.qms.hibernate.GenericDAO#delete(java.io.Serializable[])
	 */
	@Override
	public void delete(String... ids) throws PersistenceException {
		// Deleting by id is refused as well, before any id is read.
		throw new PersistenceException("Deletions of unencrypted PATIENT_HISTORY records are not supported.");
		
	}

	/**
	 * Not supported for this class; always throws.
	 * 
	 * @see org.brinorel.cart.dao.CARTGenericDAO#deleteAllForUser(java.lang.String, java.lang.String) 
	 */
	public int deleteAllForUser(String table, String user)
			throws PersistenceException {
		
        // Both arguments are ignored and no count is ever returned.
        throw new PersistenceException("Deletions of unencrypted PATIENT_HISTORY records are not supported.");

	}

}
