package com.eldano.jraven.dao;

import com.eldano.jraven.dao.dt.PatientHistory;

import org.brinorel.cart.dao.CARTGenericDAO;
import org.brinorel.qms.hibernate.PersistenceException;

/**
 * History rows are written elsewhere; every save and delete path here throws PersistenceException.
 */
public class PatientHistoryDAO extends CARTGenericDAO<PatientHistory, String> {

	@Override
	public void delete(PatientHistory... entities) throws PersistenceException {
		// this should not be called
		throw new PersistenceException("Deletion of PATIENT_HISTORY records are not supported.");
	}

	/**
	 * Only the varargs save is overridden here, unlike the other history DAOs that also block
	 * save(entity).
	 */
	@Override
	public void save(PatientHistory... entities) throws PersistenceException {
		// this should not be called
		throw new PersistenceException("Saving of PATIENT_HISTORY records are not supported.");
	}

	@Override
	public void delete(String... ids) throws PersistenceException {
		// this should not be called
		throw new PersistenceException("Deletion of PATIENT_HISTORY records are not supported.");
	}

	/**
	 * Per-user bulk delete is refused as well, so no user cleanup routine can remove patient
	 * history.
	 */
	public int deleteAllForUser(String table, String user) throws PersistenceException {
		// this should not be called
		throw new PersistenceException("Deletion of PATIENT_HISTORY records are not supported.");
	}

}
