package org.brinorel.cart.dao;

import com.eldano.jraven.dao.metadata.PatientMetaData;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Assert;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.brinorel.cart.dao.dt.Patient;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.qms.datamodel.Model;
import org.brinorel.qms.hibernate.HibernateException;
import org.brinorel.qms.hibernate.PersistenceException;
import org.brinorel.qms.hibernate.SearchException;
import org.brinorel.qms.hibernate.dao.Alias;
import org.brinorel.qms.hibernate.dao.CriteriaQuery;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.ui.model.attribute.editor.PropertyEditor;
import org.brinorel.qms.util.PerspectiveUtils;

/**
 * Manages instances of {@link Patient} objects in the database using 
 * Hibernate.
 */
public class PatientDAO 
	extends CARTGenericDAO<Patient, String>
{
	/* (non-Javadoc)
	 * Deletes the patients' topics first, then the patients.
	 * @see org.brinorel.qms.hibernate.dao.GenericDAO#delete(org.brinorel.qms.hibernate.bo.BusinessObject[])
	 */
	@Override
	public void delete(Patient ... entities)
			throws PersistenceException
	{
		// Null entities and entities with empty ids leave null slots in the array, and those nulls
		// are passed on to both the topic query and the final delete.
		String[] ids = new String[entities.length];
		for (int i = 0; i < entities.length; i++)
		{
			if (entities[i] != null 
					&& !StringUtils.isEmpty(entities[i].getId()))
			{
				ids[i] = entities[i].getId();
			}
		}
		
		TopicDAO tdao = new TopicDAO();
		CriteriaQuery q = new CriteriaQuery();
		// Topics are joined to their patient under alias "r", so the restriction matches topics
		// whose patient id is in the list.
		q.add(new Alias[] {
				new Alias("patient", "r")
		});
		q.add(new Criterion[] {
				Restrictions.in("r.id", ids)
		});
		try
		{
			// Topics are deleted before their patients so that no topic is left pointing at a
			// deleted patient.
			List<Topic> lts = tdao.find(q);
			tdao.delete(lts.toArray(new Topic[lts.size()]));
		}
		catch (SearchException se)
		{
			// A failed topic search aborts the whole delete before any patient is removed.
			throw new PersistenceException(se);
		}
		super.delete(ids);
	}
	
	/* (non-Javadoc)
	 * @see org.brinorel.cart.dao.CARTGenericDAO#save(org.brinorel.qms.hibernate.bo.BusinessObject)
	 */
	@Override
	public void save(Patient entity) 
			throws PersistenceException
	{
		// Stamps are taken from the USER attribute of the current perspective's session; when no
		// user is present the id "SYSTEM" is used.
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		User u = (User) session.getAttribute("USER");
		String userTrackId = u == null 
				? "SYSTEM" : u.getId();
		
		// A null create date marks a new row and sets the create date; otherwise only the update
		// date changes.
		if (entity.getCreateDate() == null)
		{
			entity.setCreateDate(new Date());
		}
		else
		{
			entity.setUpdateDate(new Date());
		}
		
		// This check is independent of the date check above, so create and update stamps can be
		// mixed if one of the two fields is null.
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
	 * Prepares a collection of patient data that can be used when updating
	 * an assessment history.
	 * 
	 * @param patientPojo - The pojo to check for the new changes.
	 * 
	 * @param propertyEditors - The map of data to use as the data source.  
	 * 
	 * @param model - The model for the patient assessment.	 
	 * 
	 * @return A sorted map of changed data items.
	 * 
	 * @throws HibernateException - If an exception occurs when retrieving 
	 * database details for mapping the object data to assessment history 
	 * object properties.
	 * 
	 * @see PatientMetaData#getChangedData(Patient)
	 */
	public SortedMap<String, String[]> getChangedData(Patient patientPojo, 
			Map<String, PropertyEditor> propertyEditors, Model model) 
			throws HibernateException
	{
		Assert.isNotNull(propertyEditors);
		Assert.isNotNull(model);
		Assert.isNotNull(patientPojo);
		
		// The metadata helper is built per call from the given model and editors, so no state
		// carries over between calls.
		PatientMetaData pmd = new PatientMetaData(model, propertyEditors);
		return pmd.getChangedData(patientPojo);
	}
}
