package com.eldano.jraven.dao;

import com.eldano.jraven.dao.dt.TopicHistory;

import org.brinorel.cart.dao.CARTGenericDAO;
import org.brinorel.qms.hibernate.PersistenceException;

/**
 * Read-only DAO for topic history; every save and delete overload, including deleteAllForUser,
 * throws.
 */
public class TopicHistoryDAO extends CARTGenericDAO<TopicHistory, String> {

	@Override
	public void delete(TopicHistory... entities) throws PersistenceException {
		// this should not be called
		throw new PersistenceException("Deletion of TOPIC_HISTORY records is not supported.");
	}

	/**
	 * The message here uses different casing than the delete messages; anything matching on
	 * message text must allow for that.
	 */
	@Override
	public void save(TopicHistory entity) throws PersistenceException {
		// this should not be called
		throw new PersistenceException("Saving of Topic_HISTORY records is not supported.");
	}

	@Override
	public void save(TopicHistory... entities) throws PersistenceException {
		// this should not be called
		throw new PersistenceException("Saving of Topic_HISTORY records is not supported.");
	}

	@Override
	public void delete(String... ids) throws PersistenceException {
		// this should not be called
		throw new PersistenceException("Deletion of TOPIC_HISTORY records is not supported.");
	}

	/**
	 * Per-user bulk delete also throws, so topic history survives any user cleanup.
	 */
	public int deleteAllForUser(String table, String user) throws PersistenceException {
		// this should not be called
		throw new PersistenceException("Deletion of TOPIC_HISTORY records is not supported.");
	}

}
