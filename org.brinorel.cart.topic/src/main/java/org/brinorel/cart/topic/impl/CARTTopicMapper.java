package org.brinorel.cart.topic.impl;

import com.eldano.jraven.topic.JRAVENTopicRequest;

import org.hibernate.TransactionException;
import org.hibernate.exception.ConstraintViolationException;
import org.brinorel.cart.dao.TopicDAO;
import org.brinorel.cart.topic.util.TopicDAOToModel;
import org.brinorel.cart.topic.util.TopicModelToDAO;
import org.brinorel.qms.datamodel.Model;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.hibernate.PersistenceException;
import org.brinorel.qms.lookup.execeptions.QMSLookupException;
import org.brinorel.qms.module.TopicManager;
import org.brinorel.qms.module.util.ModuleUtil;
import org.brinorel.qms.topic.Topic;
import org.brinorel.qms.topic.engine.ITopicMapper;
import org.brinorel.qms.topic.exception.ConcurrentModificationException;
import org.brinorel.qms.topic.exception.TopicException;

/**
 * CARTTopicMapper - Maps between CART topic DAO objects and topic models.
 */
public class CARTTopicMapper implements ITopicMapper {
	
	private static CARTTopicMapper topicMapperInstance = null;
	
	/**
	 * Not synchronized, so concurrent first calls may each create an instance.
	 */
	public static  CARTTopicMapper getInstance() {
		
		if(topicMapperInstance == null)
			topicMapperInstance = new CARTTopicMapper();
		
		return topicMapperInstance;
	}//end method 
	  
	public Topic mapDAOToTopicModel(Model m) throws TopicException,QMSLookupException 
	{
		TopicManager topicManager = ModuleUtil.getCurrentTopicManager();
		// The DAO topic is taken from the current module request, so this works only while a
		// JRAVENTopicRequest is active.
		return TopicDAOToModel.mapDAOToTopicModel((Topic) m, (org.brinorel.cart.dao.dt.Topic) ((JRAVENTopicRequest)topicManager.getModuleRequest()).getTopicPojo());
	}
	
	/**
	 * When doSave is false the model is transformed but the result is discarded.
	 */
	public void mapTopicModelToDAO(Model m, boolean doSave) throws TopicException
	{
		org.brinorel.cart.dao.dt.Topic topicDAO = TopicModelToDAO.transformToDAO(m);
		if (doSave) 
		{
			TopicDAO dao = new TopicDAO();
			
			try{
				dao.save(topicDAO);
			}
			catch (PersistenceException e){
				// Constraint failures are reported as ConcurrentModificationException without
				// going through the handler; all other failures are handled and then wrapped in
				// TopicException.
				if(isConcurrentModification(e))
					throw new ConcurrentModificationException(e);
				else{
					ExceptionHandler.handleException(e,false);
					throw new TopicException(e);
				}
			}//end catch 
		}//end if
		
	}//end method mapTopicModelToDAO 
	
	/**
	 * Same save path as mapTopicModelToDAO, but the caller supplies an already mapped DAO topic.
	 */
	public void saveTopic(Object t, boolean doSave) throws TopicException
	{
		org.brinorel.cart.dao.dt.Topic t2 = (org.brinorel.cart.dao.dt.Topic) t; 
		if (doSave) 
		{
			TopicDAO dao = new TopicDAO();
			try{
				dao.save(t2);
			}
			catch (PersistenceException e){
				if(isConcurrentModification(e))
					throw new ConcurrentModificationException(e);
				else{
					ExceptionHandler.handleException(e,false);
					throw new TopicException(e);
				}
			}//end catch 
		}//end if
		
	}//end method saveTopic 
	
	/**
	 * mapTopicModelToDAO - Maps the JRaven Topic model to the appropriate DAO object.
	 * 
	 * @param m the topic model
	 * @return the mapped DAO topic
	 * @throws TopicException
	 */
	@Override
	public org.brinorel.cart.dao.dt.Topic mapTopicModelToDAO(Model m) throws TopicException
	{
		org.brinorel.cart.dao.dt.Topic topicDAO = TopicModelToDAO.transformToDAO(m);
		return topicDAO;
		
	}//end method mapTopicModelToDAO 
	

	/**
	 * isConcurrentModification - Tells whether a persistence failure was caused
	 * by a constraint violation or a unique constraint error in the transaction.
	 * 
	 * @param pe the persistence failure
	 * @return true if the failure indicates a concurrent modification
	 */
	public boolean isConcurrentModification(PersistenceException pe) {
		boolean concurrent = false;
		Throwable t = pe.getCause();
			
		// A direct constraint violation counts as concurrent modification.
		if(t instanceof org.hibernate.exception.ConstraintViolationException)
			concurrent = true;
		else if(t instanceof org.hibernate.TransactionException){
			TransactionException te = (TransactionException) t;
			// For a transaction failure, only the message of its inner cause is inspected, so a
			// TransactionException with no cause is not treated as concurrent.
			t = te.getCause();
			String message = t != null ? t.getMessage() : null;
			// Case-sensitive substring match; a message that says "Unique Constraint" would not be
			// detected.
			if(message != null && message.indexOf("unique constraint") >= 0)
				concurrent = true;
		}//end if
		
		return concurrent;
	}//end method 
	
}//end class
