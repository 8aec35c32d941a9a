package org.brinorel.cart.dao;

import org.apache.commons.lang.StringUtils;
import org.brinorel.cart.dao.dt.TopicLT;
import org.brinorel.qms.hibernate.PersistenceException;

/**
 * Manages instances of {@link TopicLT} objects in the database using 
 * Hibernate.
 */
public class TopicLTDAO 
	extends CARTGenericDAO<TopicLT, String>
{
	/* (non-Javadoc)
	 * @see org.brinorel.qms.hibernate.dao.GenericDAO#delete(org.brinorel.qms.hibernate.bo.BusinessObject[])
	 */
	@Override
	public void delete(TopicLT ... entities)
			throws PersistenceException
	{
		// Null entities and entities with empty ids leave null slots in the id array.
		String[] ids = new String[entities.length];
		for (int i = 0; i < entities.length; i++)
		{
			if (entities[i] != null 
					&& !StringUtils.isEmpty(entities[i].getId()))
			{
				ids[i] = entities[i].getId();
			}
		}
		// Delete is allowed for this type even though save always throws.
		super.delete(ids);
	}
	
	/**
	 * Saving {@link TopicLT} objects is not supported.
	 * 
	 * @param entity - The object to save
	 * 
	 * @throws PersistenceException - Always thrown; topic-lt objects are
	 * not modifiable.
	 * 
	 * @see org.brinorel.qms.hibernate.dao.GenericDAO#save(org.brinorel.qms.hibernate.bo.BusinessObject)
	 */
	@Override
	public void save(TopicLT entity) 
			throws PersistenceException
	{
		throw new PersistenceException("Objects of type TopicLT are not modifiable.");
	}
}
