package org.brinorel.cart.dao;

import java.text.MessageFormat;

import org.brinorel.cart.dao.dt.AssessmentDetermination;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.qms.hibernate.PersistenceException;
import org.brinorel.qms.util.LogUtils;

/**
 * Manages instances of {@link AssessmentDetermination} objects in the database.
 */
public class AssessmentDeterminationDAO 
	extends CARTGenericDAO<AssessmentDetermination, String>
{
	/* (non-Javadoc)
	 * @see org.brinorel.qms.hibernate.dao.GenericDAO#save(org.brinorel.qms.hibernate.bo.BusinessObject)
	 */
	@Override
	public void save(AssessmentDetermination entity) 
			throws PersistenceException
	{
		// Determinations live in a collection owned by the topic, so they are written only by
		// saving the topic.
		throw new PersistenceException("Set the reason for assessment collection on the topic object and save the topic object.");
	}

	/* (non-Javadoc)
	 * @see org.brinorel.qms.hibernate.dao.GenericDAO#save(org.brinorel.qms.hibernate.bo.BusinessObject[])
	 */
	@Override
	public void save(AssessmentDetermination... entities) throws PersistenceException {
		// The array form is refused too, so no save path for this type bypasses the topic.
		throw new PersistenceException("Set the reason for assessment collection on the topic object and save the topic object.");
	}

	/* (non-Javadoc)
	 * @see org.brinorel.qms.hibernate.dao.GenericDAO#delete(org.brinorel.qms.hibernate.bo.BusinessObject[])
	 */
	@Override
	public void delete(AssessmentDetermination... entities) 
			throws PersistenceException 
	{
		// Removal goes through the topic's collection; see delete(Topic) for the supported path.
		throw new PersistenceException("Clear the reason for assessment collection on the topic object and save the topic object.");
	}
	
	/* (non-Javadoc)
	 * @see org.brinorel.qms.hibernate.dao.GenericDAO#delete(java.lang.String[])
	 */
	@Override
	public void delete(String ... ids) 
			throws PersistenceException 
	{
		// Delete by identifier is refused for the same reason as delete by entity.
		throw new PersistenceException("Clear the reason for assessment collection on the topic object and save the topic object.");
	}

	/**
	 * Always fails; reasons for assessment are removed through the
	 * {@link Topic} object.
	 * 
	 * @throws PersistenceException - Always thrown.
	 */
	public int deleteAllForUser(String table, String user) 
			throws PersistenceException 
	{
		// Both arguments are ignored; this method always throws.
		throw new PersistenceException("Clear the reason for assessment collection on the topic object and save the topic object.");
	}

	/**
	 * Deletes all {@link AssessmentDetermination} child objects from the given
	 * {@link Topic}.  
	 * 
	 * @param topic - Remove all reasons for assessment items from the 
	 * collection of reasons for assessment on this topic and save the topic
	 * object.
	 * 
	 * @throws PersistenceException - If the topic object is saved but an 
	 * exception occurs, a persistence exception is thrown. Note that the 
	 * topic object reference passed as a parameter can be out of synch 
	 * with the value in the database after this method call.
	 */
	public void delete(Topic topic)
		throws PersistenceException
	{
		// A null topic, a null collection or an empty collection is a no-op, so nothing is saved
		// and no exception is thrown.
		if (topic == null) return;
		if (topic.getAssessmentDetermination() == null) return;
		if (topic.getAssessmentDetermination().isEmpty()) return;
		
		try
		{
			// The collection is cleared before the save, so if the save fails the in-memory topic
			// no longer matches the database.
			topic.getAssessmentDetermination().clear();
			TopicDAO dao = new TopicDAO();
			dao.save(topic);
		}
		catch (Throwable t)
		{
			String ms = MessageFormat.format("Unable to delete the reason for assessment values from assessment id {0}.",
					topic.getId());
			LogUtils.log(ms, getClass().getPackage().getName(), t);
			throw new PersistenceException(ms);
		}
		
	}
}
