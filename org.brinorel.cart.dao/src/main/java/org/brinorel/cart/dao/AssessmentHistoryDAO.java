package org.brinorel.cart.dao;

import java.text.MessageFormat;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.eclipse.core.runtime.Assert;
import org.hibernate.SessionFactory;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.persister.entity.SingleTableEntityPersister;
import org.brinorel.cart.dao.dt.AssessmentHistory;
import org.brinorel.cart.dao.dt.Patient;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.cart.dao.metadata.AssessmentHistoryMetaData;
import org.brinorel.qms.datamodel.Model;
import org.brinorel.qms.hibernate.HibernateException;
import org.brinorel.qms.hibernate.PersistenceException;
import org.brinorel.qms.util.LogUtils;

/**
 * Manages instances of {@link AssessmentHistory} objects in the database using 
 * Hibernate.
 */
public class AssessmentHistoryDAO
	extends CARTGenericDAO<AssessmentHistory, String>
{
	/**
	 * Created once per DAO instance and used for all mapping between XML or pojo data and history
	 * rows.
	 */
	private final AssessmentHistoryMetaData ahmd;
	
	/**
	 * Default constructor.
	 */
	public AssessmentHistoryDAO()
	{
		super();
		ahmd = new AssessmentHistoryMetaData();
	}
	
	/**
	 * Saves the given assessment history item.
	 * 
	 * @param entity - The item to save.
	 * 
	 * @throws PersistenceException - If an error occurs when
	 * saving the item.
	 * 
	 * @see org.brinorel.qms.hibernate.dao.GenericDAO#save(org.brinorel.qms.hibernate.bo.BusinessObject)
	 */
	@Override
	public void save(AssessmentHistory entity)
			throws PersistenceException
	{
		// Single-item save is kept open, unlike the array save, which always throws.
		super.save(entity);
	}

	/**
	 * <code>AssessmentHistory</code> objects are stored in the database as a set
	 * contained in a {@link Topic} object.  
	 * 
	 * @param entities - Assessment history items to save.
	 * 
	 * @throws PersistenceException - Always thrown; the items must be saved
	 * as a set on the <code>Topic</code> object.
	 * 
	 * @see org.brinorel.cart.dao.TopicDAO#save(org.brinorel.cart.dao.dt.Topic[])
	 */
	@Override
	public void save(AssessmentHistory ... entities) 
			throws PersistenceException
	{
		throw new PersistenceException("Objects of type AssessmentHistory must be saved by adding them to a Topic object");
	}

	/**
	 * <code>AssessmentHistory</code> objects are stored in the database as a set
	 * contained in a {@link Topic} object.  Assessment history items must be 
	 * removed from the collection on the topic object.
	 * 
	 * @param entities - Assessment history items to delete.
	 * 
	 * @throws PersistenceException - Always thrown; the items must be removed
	 * from the collection on the <code>Topic</code> object.
	 * 
	 * @see #delete(Topic)
	 */
	@Override
	public void delete(AssessmentHistory ... entities) 
			throws PersistenceException 
	{
		throw new PersistenceException("Objects of type AssessmentHistory must be deleted by clearing the collection on the Topic object");
	}

	/**
	 * <code>AssessmentHistory</code> objects are stored in the database as a set
	 * contained in a {@link Topic} object.  Assessment history items must be 
	 * removed from the collection on the topic object.
	 * 
	 * @param ids - Identifiers of assessment history items to delete.
	 * 
	 * @throws PersistenceException - Always thrown; the items must be removed
	 * from the collection on the <code>Topic</code> object.
	 * 
	 * @see #delete(Topic)
	 */
	@Override
	public void delete(String ... ids) 
			throws PersistenceException 
	{
		throw new PersistenceException("Objects of type AssessmentHistory must be deleted by clearing the collection on the Topic object");
	}

	/**
	 * <code>AssessmentHistory</code> objects are stored in the database as a set
	 * contained in a {@link Topic} object.  Assessment history items must be 
	 * removed from the collection on the topic object.
	 * 
	 * @param table - Not used.
	 * @param user - Not used.
	 * 
	 * @throws PersistenceException - Always thrown; the items must be removed
	 * from the collection on the <code>Topic</code> object.
	 * 
	 * @see #delete(Topic)
	 */
	public int deleteAllForUser(String table, String user) 
			throws PersistenceException 
	{
		throw new PersistenceException("Objects of type AssessmentHistory must be deleted by clearing the collection on the Topic object");
	}

	/**
	 * Deletes all {@link AssessmentHistory} child objects from the given
	 * {@link Topic}.
	 * 
	 * @param topic - Remove all assessment history from the collection of 
	 * assessment history on this topic and save the topic object.
	 * 
	 * @throws PersistenceException - If the topic object is saved but an 
	 * exception occurs, a persistence exception is thrown. Note that the 
	 * topic object reference passed as a parameter can be out of synch 
	 * with the value in the database after this method call.
	 */
	public void delete(Topic topic)
			throws PersistenceException
	{
		// A null topic, a null collection or an empty collection is a no-op and triggers no save.
		if (topic == null) return;
		if (topic.getAssessmentHistory() == null) return;
		if (topic.getAssessmentHistory().isEmpty()) return;
		
		try
		{
			// The collection is cleared before the topic is saved; a failed save leaves the
			// caller's topic out of step with the database.
			topic.getAssessmentHistory().clear();
			TopicDAO dao = new TopicDAO();
			dao.save(topic);
		}
		catch (Throwable t)
		{
			String ms = MessageFormat.format("Unable to delete the assessment history for topic id {0}.",
					topic.getId());
			LogUtils.log(ms, getClass().getPackage().getName(), t);
			throw new PersistenceException(ms);
		}
	}

	/**
	 * Creates a collection of {@linkplain AssessmentHistory} objects from the
	 * given data.  
	 * 
	 * @param xmlData - Data from the assessment to be used for creating the
	 * assessment history collection.
	 * 
	 * @return - A collection of <code>AssessmentHistory</code> objects.
	 * 
	 * @throws HibernateException - If an exception occurs when retrieving 
	 * database details for mapping the XML data to the object properties.
	 * 
	 * @see AssessmentHistoryMetaData#createAssessmentHistoryCollection(Map)
	 */
	public Set<AssessmentHistory> createAssessmentHistoryCollection(
			Map<String, String> xmlData) 
			throws HibernateException
	{
		// Fails fast through an Eclipse assertion when the map is null, before any metadata
		// lookup.
		Assert.isNotNull(xmlData);
		return ahmd.createAssessmentHistoryCollection(xmlData);
	}

	/**
	 * Creates a collection of {@linkplain AssessmentHistory} objects from the
	 * given {@linkplain Patient} object.  
	 * 
	 * @param resident - The patient object that contains the historical data.
	 * 
	 * @return - A collection of <code>AssessmentHistory</code> objects. 
	 * 
	 * @throws HibernateException - If an exception occurs when retrieving 
	 * database details for mapping the object data to assessment history 
	 * object properties.
	 * 
	 * @see AssessmentHistoryMetaData#createAssessmentHistoryCollection(Patient)
	 */
	public Set<AssessmentHistory> createAssessmentHistoryCollection(
			Patient resident) 
			throws HibernateException
	{
		Assert.isNotNull(resident);
		return ahmd.createAssessmentHistoryCollection(resident);
	}

	/**
	 * Updates an existing assessment history collection from changed data.
	 * 
	 * @param assessmentHistory - The existing assessment history collection 
	 * to be updated from the <code>changedData</code>.
	 * 
	 * @param changedData - A sorted collection of changed data.  If it is
	 * empty, nothing is updated.
	 * 
	 * @param pojoHistoricalDataLocation - The object the historical data
	 * relates to.  Must be a <code>Patient</code> or a <code>Provider</code>
	 * object.
	 * 
	 * @return True if the assessment history collection was updated.
	 *
	 * @throws HibernateException - If an exception occurs when retrieving 
	 * the schema data.
	 */
	public boolean updateAssessmentHistoryCollection(Set<AssessmentHistory> assessmentHistory, 
			SortedMap<String, String[]> changedData, Object pojoHistoricalDataLocation) 
			throws HibernateException
	{
		Assert.isNotNull(assessmentHistory);
		Assert.isNotNull(changedData);
		// An empty change set returns false before the location argument is checked, so a null or
		// wrong-typed location is accepted in that case.
		if (changedData.isEmpty()) return false;
		Assert.isNotNull(pojoHistoricalDataLocation);
		// Only Patient and Provider are accepted; any other type fails with
		// IllegalArgumentException before the metadata helper runs.
		if (!(pojoHistoricalDataLocation instanceof Patient)
				&& !(pojoHistoricalDataLocation instanceof Provider))
		{
			StringBuilder sb = new StringBuilder();
			sb
				.append("Only classes of type ")
				.append(Patient.class.getName())
				.append(" or ")
				.append(Provider.class.getName())
				.append(" are assessment history items.");
			throw new IllegalArgumentException(sb.toString());
		}
		
		return ahmd.updateAssessmentHistoryCollection(assessmentHistory, changedData, pojoHistoricalDataLocation);
	}
	
	/**
	 * Prepares a collection of changed data that can be used to support
	 * an update to the assessment history data.
	 * 
	 * @param pojoToUpdate - The pojo to check for the new changes.
	 * 
	 * @param assessmentHistory - The existing collection of assessment 
	 * history data.  If it is empty, an empty map is returned.
	 * 
	 * @param model - The model for the assessment.	 
	 * 
	 * @return A sorted map of changed data items.
	 * 
	 * @throws HibernateException - If an exception occurs when retrieving 
	 * database details for mapping the object data to assessment history 
	 * object properties.
	 * 
	 * @see AssessmentHistoryMetaData#getChangedData(Object, Set, Model)
	 */
	public SortedMap<String, String[]> getChangedData(
			Object pojoToUpdate, Set<AssessmentHistory> assessmentHistory, Model model) 
			throws HibernateException
	{
		Assert.isNotNull(assessmentHistory);
		// An empty history returns a fresh empty map before pojoToUpdate and model are checked, so
		// nulls pass in that case.
		if (assessmentHistory.isEmpty())
		{
			return new TreeMap<String, String[]>();
		}
		Assert.isNotNull(pojoToUpdate);
		Assert.isNotNull(model);
		return ahmd.getChangedData(pojoToUpdate, assessmentHistory, model);
	}

	/**
	 * Retrieves the names of the columns in the database table that map to
	 * properties on the business object.
	 *  
	 * @param pojo - The pojo from which to retrieve column names.
	 * This must be an instance of either a Patient or Provider object.
	 * 
	 * @return - An array of names for database columns.
	 * 
	 * @throws HibernateException - If the database name cannot be retrieved
	 * from the Hibernate metadata.
	 * 
	 * @see AssessmentHistoryMetaData#getPropertyColumnNames(SingleTableEntityPersister)
	 */
	public String[] getDatabaseColumnNames(Object pojo)
			throws HibernateException
	{
		Assert.isNotNull(pojo);
		// Invalid types are rejected here, so the later else branch that logs an unsupported type
		// cannot be reached.
		boolean isPatientPojo = pojo instanceof Patient;
		boolean isProviderPojo = pojo instanceof Provider;
		if (!isPatientPojo && !isProviderPojo)
		{
			throw new IllegalArgumentException("Only Patient and Provider objects are supported.");
		}
		
		// The metadata comes from the shared session factory of this package's Activator, not from
		// a per-DAO setting.
		SessionFactory sf = Activator.getDefault().getSessionFactory();
		ClassMetadata cmdEntity;
		if (pojo instanceof Patient)
		{
			cmdEntity = sf.getClassMetadata(Patient.class);
		}
		else if (pojo instanceof Provider)
		{
			cmdEntity = sf.getClassMetadata(Provider.class);
		}
		else
		{
			cmdEntity = null;
			LogUtils.log(MessageFormat.format("{0} is an unsupported type.", pojo.getClass().getName()), getClass().getName());
		}
		
		// The metadata is cast to SingleTableEntityPersister; a Patient or Provider mapped with
		// another persister type would fail here with ClassCastException.
		return ahmd.getPropertyColumnNames((SingleTableEntityPersister) cmdEntity);
	}

	/**
	 * Retrieves the names of the pojo fields that hold encrypted strings.
	 * 
	 * @param pojo - The pojo from which to retrieve field names.
	 * This must be an instance of either a Patient or Provider object.
	 * 
	 * @return - An array of names for pojo fields.  If no class metadata is
	 * found, a zero-length array is returned.
	 * 
	 * @throws HibernateException - If the names cannot be retrieved
	 * from the Hibernate metadata.
	 * 
	 * @see AssessmentHistoryMetaData#getEncryptedPojoFieldNames(SingleTableEntityPersister)
	 */
	public String[] getEncryptedStringPojoFieldNames(Object pojo) 
			throws HibernateException
	{
		Assert.isNotNull(pojo);
		boolean isPatientPojo = pojo instanceof Patient;
		boolean isProviderPojo = pojo instanceof Provider;
		// This is the same type guard as getDatabaseColumnNames; only Patient and Provider get
		// past it.
		if (!isPatientPojo && !isProviderPojo)
		{
			throw new IllegalArgumentException("Only Patient and Provider objects are supported.");
		}
		
		SessionFactory sf = Activator.getDefault().getSessionFactory();
		ClassMetadata cmdEntity;
		if (pojo instanceof Patient)
		{
			cmdEntity = sf.getClassMetadata(Patient.class);
		}
		else if (pojo instanceof Provider)
		{
			cmdEntity = sf.getClassMetadata(Provider.class);
		}
		else
		{
			cmdEntity = null;
			LogUtils.log(MessageFormat.format("{0} is an unsupported type.", pojo.getClass().getName()), getClass().getName());
		}
		
		// If Hibernate finds no metadata for the class, an empty array is returned instead of
		// calling the helper.
		return cmdEntity != null 
				? ahmd.getEncryptedPojoFieldNames((SingleTableEntityPersister) cmdEntity)
				: new String[0];
	}

}
