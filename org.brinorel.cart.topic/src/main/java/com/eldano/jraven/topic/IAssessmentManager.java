package com.eldano.jraven.topic;

import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.cart.dao.dt.TopicLT;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.cart.dao.dt.UserLT;
import org.brinorel.qms.entity.demographic.Demographic;
import org.brinorel.qms.entity.demographic.Property;

/**
 * Interface defines a common service to be provided by assessment manager.
 */
public interface IAssessmentManager {

	/**
	 * Column name constants.
	 */
	public static final String FACILITY_NAME = "NAME";
	/**
	 * These values are column names, so they must match the column names in the database schema
	 * rather than display text; renaming one breaks the queries that sort or filter by it.
	 */
	public static final String RESIDENT_FIRST_NAME = "FIRST_NAME";
	/**
	 * Shares the "NAME" suffix convention with FACILITY_NAME but is a separate column, so facility
	 * and resident names are never interchangeable keys.
	 */
	public static final String RESIDENT_LAST_NAME = "LAST_NAME";

	/**
	 * The method deletes the topics by the ids passed.
	 *
	 * @param ids The topic ids
	 */
	void delete(String[] ids);

	/**
	 * The method returns all available abstractors.
	 * 
	 * @return all available abstractors.
	 */
	public List<UserLT> getAllCARTAbstractor();

	/**
	 * This method returns the list of abstractors owned by the provider.
	 * @param providerId
	 * @return
	 */
	public List<User> getAbstractorsForTheProvider(String providerId);
	
	/**
	 * The method returns the IDs of all available abstractors.
	 * 
	 * @return the IDs of all available abstractors.
	 */
	public List<String> getAllCARTAbstractorIDs();
	
	/**
	 * This method returns the IDs of the abstractors owned by the provider.
	 * @param providerId
	 * @return
	 */
	public List<String> getAbstractorIDsForTheProvider(String providerId);
	
	/**
	 * The method returns a list of string of all abstraction statuses.
	 * 
	 * @return a list of string of all abstraction statuses.
	 */
	public Collection<String> getAbstractionStatus();

	/**
	 * The method returns a list of string of all adj abstraction statuses.
	 * 
	 * @return a list of string of all adj abstraction statuses.
	 */
	public Collection<String> getAdjAbstractionStatus();

	/**
	 * Formats the given date.
	 * 
	 * @param date
	 * @return
	 */
	public String getFormattedDate(Date date);

	/**
	 * Returns the patient first name of the topic with the given id.
	 * 
	 * @param topicLTId
	 * @return
	 */
	public String getPatientFirstNameWithTopicId(String topicLTId);

	/**
	 * the method returns a combination of first name and last name if available from Topic.
	 * 
	 * @param topic
	 *            refer to {@link Topic} class.
	 * @return the method returns a combination of first name and last name if available from Topic.
	 */
	public String getPatientFirstAndLastNameFromTopic(Topic topic);

	/**
	 * Returns the patient last name of the topic with the given id.
	 * 
	 * @param topicLTId
	 * @return
	 */
	public String getPatientLastNameWithTopicId(String topicLTId);

	/**
	 * The method returns the provider info from the passed topic LT object.
	 * 
	 * @param topicLt
	 *            refer to {@link TopicLT} class.
	 * @return The method returns the provider info from the passed topic LT object.
	 */
	public String getProviderInfoByTopicLt(TopicLT topicLt);

	/**
	 * The method returns provider name from the topic object.
	 * 
	 * @param topic
	 *            refer to {@link Topic} class.
	 * @return the method returns provider name from the topic object.
	 */
	public String getProviderNameFromTopic(Topic topic);

	/**
     * Creates a demographic object.
     */
    Demographic createDemographic();

    /**
     * Creates a demographic property.
     */
    Property createDemographicProperty();

	/**
	 * Adds the specified object as a listener.
	 * 
	 * @param listener
	 *            The listener to add.
	 */
	public abstract void addListener(PropertyChangeListener listener);


	/**
	 * Removes the specified listener.
	 * 
	 * @param listener
	 *            the listener to remove.
	 */
	public abstract void removeListener(PropertyChangeListener listener);

	/**
	 * Calls the {@link PropertyChangeListener#propertyChange(PropertyChangeEvent)} method on all of
	 * the listeners.
	 * 
	 * @param event
	 *            the event to fire.
	 */
	public void firePropertyChange(Object event);

	/**
	 * Calls the {@link PropertyChangeListener#propertyChange(PropertyChangeEvent)} method on all of
	 * the listeners.
	 * 
	 * @param propName
	 *            the name of the property that changed.
	 * @param old
	 *            the old value of the property.
	 * @param newValue
	 *            the new value of the property.
	 */
	public void firePropertyChange(String propName, Object old, Object newValue);
	
}
