package com.eldano.jraven.unencrypted.dao;

import com.eldano.jraven.unencrypted.dao.dt.UnencryptedPatient;

import org.brinorel.cart.dao.CARTGenericDAO;
import org.brinorel.qms.hibernate.PersistenceException;

/**
 * Data Access Object used to read a old unencrypted patient data.
 */

public class UnencryptedPatientDAO extends CARTGenericDAO<UnencryptedPatient, String> {

	/**
	 * Read-only DAO; all write and delete operations throw PersistenceException.
	 */
	public UnencryptedPatientDAO() {}

	/**
	 * Do not implement.
	 * 
	 * @see org.brinorel.qms.hibernate.GenericDAO#delete(java.lang.Object[])
	 */
	@Override
	public void delete(UnencryptedPatient... entities) throws PersistenceException {
    	throw new PersistenceException("Deletion of unencrypted PATIENT records are not supported.");
    }

	 /**
	 * Throws exception.
	 * 
	 * @see org.brinorel.qms.hibernate.GenericDAO#save(java.lang.Object)
	 */
	@Override
	public void save(UnencryptedPatient entity) throws PersistenceException {
		throw new PersistenceException("Saving of unencrypted PATIENT records are not supported.");

	}

	/**
	 * Throws exception.
	 * 
	 * @see org.brinorel.qms.hibernate.GenericDAO#save(java.lang.Object[])
	 */
	@Override
	public void save(UnencryptedPatient... entities) throws PersistenceException {
		throw new PersistenceException("Saving of unencrypted PATIENT records are not supported.");

	}

	/**
	 * Can not delete unencrypted PATIENT records. 
	 * 
	 * @see org.brinorel.qms.hibernate.GenericDAO#delete(java.io.Serializable[])
	 */
	@Override
	public void delete(String... ids) throws PersistenceException {
		throw new PersistenceException("Saving of unencrypted PATIENT records are not supported.");
		
	}

	/**
	 * Can not delete unencrypted PATIENT records.
	 *  
	 * @see org.brinorel.cart.dao.CARTGenericDAO#deleteAllForUser(java.lang.String, java.lang.String)
	 */
	public int deleteAllForUser(String table, String user) throws PersistenceException {
		throw new PersistenceException("Saving of unencrypted PATIENT records are not supported.");
		
	}

}
