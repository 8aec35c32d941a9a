package org.brinorel.cart.dao;

import com.eldano.jraven.dao.metadata.AssessmentMetaData;

import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Assert;
import org.brinorel.cart.dao.dt.Answer;
import org.brinorel.cart.dao.dt.Measure;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.qms.hibernate.HibernateException;
import org.brinorel.qms.hibernate.PersistenceException;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.ui.model.attribute.editor.PropertyEditor;
import org.brinorel.qms.util.PerspectiveUtils;

/**
 * Manages instances of {@link Topic} objects in the database using 
 * Hibernate.
 */
public class TopicDAO
	extends CARTGenericDAO<Topic, String>
{

	/**Deletes all {@link Measure} and {@link Answer} items associated with
	 * the given <code>topics</code>, then the topics themselves.
	 * 
	 * @param topics - The topics to delete.
	 * 
	 * @throws PersistenceException - If the database is unable to perform the
	 * basic deletes.
	 */
	@Override
	public void delete(Topic ... topics)
			throws PersistenceException
	{
		String[] ids = new String[topics.length];
		for (int i = 0; i < topics.length; i++)
		{
			// Children are deleted only for topics with a non-empty id; other slots stay null in
			// the id array.
			if (topics[i] != null && StringUtils.isNotEmpty(topics[i].getId()))
			{
				ids[i] = topics[i].getId();
				
				// The measures and answers of each topic are deleted before the topics themselves.
				Set<Measure> aMCns = topics[i].getMeasures();
				// The set is copied into an array because the child DAO's delete takes varargs; an
				// empty set gives a zero-length delete.
				Measure[] bMCns = new Measure[aMCns.size()];
				int index = 0;
				for (Measure m : aMCns)
				{
					bMCns[index++] = m;
				}
				MeasuresDAO mdao = new MeasuresDAO();
				mdao.delete(bMCns);
				
				Set<Answer> aAns = topics[i].getAnswers();
				Answer[] bAns = new Answer[aAns.size()];
				index = 0;
				for (Answer m : aAns)
				{
					bAns[index++] = m;
				}
				AnswerDAO adao = new AnswerDAO();
				adao.delete(bAns);
			}
		}
		super.delete(ids);
	}
	
	/* (non-Javadoc)
	 * @see org.brinorel.cart.dao.CARTGenericDAO#save(org.brinorel.qms.hibernate.bo.BusinessObject)
	 */
	@Override
	public void save(Topic entity) 
			throws PersistenceException
	{
		// The user comes from the current perspective's session; when none is found, "SYSTEM" is
		// recorded.
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		User u = (User) session.getAttribute("USER");
		String userTrackId = u == null 
				? "SYSTEM" : u.getId();
		
		updateEntityAuditAttributes(entity, userTrackId);
		super.save(entity);
	}

	/* (non-Javadoc)
	 * @see org.brinorel.qms.hibernate.dao.GenericDAO#save(org.brinorel.qms.hibernate.bo.BusinessObject[])
	 */
	@Override
	public void save(Topic... entities) 
			throws PersistenceException 
	{
		// The user is looked up once and applied to every topic in the batch.
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		User u = (User) session.getAttribute("USER");
		String userTrackId = u == null 
				? "SYSTEM" : u.getId();
		
		for (Topic entity : entities)
		{
			updateEntityAuditAttributes(entity, userTrackId);
		}
		
		super.save(entities);
	}

	/**
	 * This audit logic matches the save methods of PatientDAO and ProviderDAO, and also fills in
	 * the abstractor and abstraction date.
	 */
	private void updateEntityAuditAttributes(Topic entity,
			String userTrackId) 
	{
		// A null create date marks a new row; an existing row gets only its update date.
		if (entity.getCreateDate() == null)
		{
			entity.setCreateDate(new Date());
		}
		else
		{
			entity.setUpdateDate(new Date());
		}
		
		if (entity.getCreateUser() == null)
		{
			entity.setCreateUser(userTrackId);
		}
		else
		{
			entity.setUpdateUser(userTrackId);
		}
		
		// The abstractor and abstraction date are set only when missing and are never overwritten
		// on later saves.
		if (entity.getAbstractor() == null)
		{
			entity.setAbstractor(userTrackId);
		}
		
		if (entity.getAbstractionDate() == null)
		{
			entity.setAbstractionDate(new Date());
		}
	}

	/**
	 * Prepares a collection of topic data that can be used to create assessment
	 * history items.
	 * 
	 * @param topicModel - The model for the assessment.
	 * 
	 * @param topicPojo - The topic to check for the new changes.
	 * 
	 * @param propertyEditors - The map of data to use as the data source.  
	 * 
	 * @return A sorted map of changed data items.
	 * 
	 * @throws HibernateException - If an exception occurs when retrieving 
	 * database details for mapping the object data to assessment history 
	 * object properties.
	 * 
	 * @see AssessmentMetaData#getChangedData(org.brinorel.cart.dao.dt.Topic)
	 */
	public SortedMap<String, String[]> getChangedData(org.brinorel.qms.topic.Topic topicModel, Topic topicPojo, 
			Map<String, PropertyEditor> propertyEditors) 
			throws HibernateException
	{
		Assert.isNotNull(propertyEditors);
		Assert.isNotNull(topicPojo);
		Assert.isNotNull(topicModel);
		
		// A new metadata helper is built per call from the topic model and editors.
		AssessmentMetaData amd = new AssessmentMetaData(topicModel, propertyEditors);
		return amd.getChangedData(topicPojo);
	}
	
}
