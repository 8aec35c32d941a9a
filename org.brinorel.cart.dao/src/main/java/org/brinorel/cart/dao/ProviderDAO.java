package org.brinorel.cart.dao;

import com.eldano.jraven.dao.metadata.ProviderMetaData;

import java.util.Date;
import java.util.Map;
import java.util.SortedMap;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Assert;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.qms.datamodel.Model;
import org.brinorel.qms.hibernate.HibernateException;
import org.brinorel.qms.hibernate.PersistenceException;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.ui.model.attribute.editor.PropertyEditor;
import org.brinorel.qms.util.PerspectiveUtils;

/**
 * Manages instances of {@link Provider} objects in the database using 
 * Hibernate.
 */
public class ProviderDAO 
	extends CARTGenericDAO<Provider, String>
{
	/* (non-Javadoc)
	 * @see org.brinorel.qms.hibernate.dao.GenericDAO#delete(java.lang.String[])
	 */
	@Override
	public void delete(String ... ids)
			throws PersistenceException
	{
		// Delete by bare identifier is blocked; callers must pass Provider objects instead.
		throw new PersistenceException("Do not use delete(String[]) on ProviderDAO.  Use delete(Provider[]) instead.");
	}
	
	/**
	 * Deletes the given {@link Provider} objects by their identifiers.
	 * 
	 * @param entities - The providers to delete.
	 * 
	 * @throws PersistenceException - If the delete fails.
	 */
	@Override
	public void delete(Provider ... entities)
			throws PersistenceException
	{
		// Null entities and entities with empty ids leave null slots in the id array.
		String[] ids = new String[entities.length];
		for (int i = 0; i < entities.length; i++)
		{
			if (entities[i] != null && StringUtils.isNotEmpty(entities[i].getId()))
			{
				ids[i] = entities[i].getId();
			}
		}
		// Calls the base delete by id, which is the same String[] path blocked above for outside
		// callers.
		super.delete(ids);
	}
	
	/* (non-Javadoc)
	 * @see org.brinorel.cart.dao.CARTGenericDAO#save(org.brinorel.qms.hibernate.bo.BusinessObject)
	 */
	@Override
	public void save(Provider entity) 
			throws PersistenceException
	{
		// The user comes from the current perspective's session; when none is found, "SYSTEM" is
		// recorded.
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		User u = (User) session.getAttribute("USER");
		String userTrackId = u == null 
				? "SYSTEM" : u.getId();
		
		// A missing create date means the row is new; otherwise only the update date is set.
		if (entity.getCreateDate() == null)
		{
			entity.setCreateDate(new Date());
		}
		else
		{
			entity.setUpdateDate(new Date());
		}
		
		// The user stamp is decided separately from the date, based only on whether the create
		// user is null.
		if (entity.getCreateUser() == null)
		{
			entity.setCreateUser(userTrackId);
		}
		else
		{
			entity.setUpdateUser(userTrackId);
		}
		
		super.save(entity);
	}

	/**
	 * Prepares a collection of provider data that can be used when updating
	 * an assessment history.
	 * 
	 * @param providerPojo - The pojo to check for the new changes.
	 * 
	 * @param propertyEditors - The map of data to use as the data source.  
	 * 
	 * @param model - The model for the provider assessment.	 
	 * 
	 * @return A sorted map of changed data items.
	 * 
	 * @throws HibernateException - If an exception occurs when retrieving 
	 * database details for mapping the object data to assessment history 
	 * object properties.
	 * 
	 * @see ProviderMetaData#getChangedData(Provider)
	 */
	public SortedMap<String, String[]> getChangedData(Provider providerPojo, 
			Map<String, PropertyEditor> propertyEditors, Model model) 
			throws HibernateException
	{
		Assert.isNotNull(propertyEditors);
		Assert.isNotNull(model);
		Assert.isNotNull(providerPojo);
		
		ProviderMetaData pmd = new ProviderMetaData(model, propertyEditors);
		return pmd.getChangedData(providerPojo);
	}
}
