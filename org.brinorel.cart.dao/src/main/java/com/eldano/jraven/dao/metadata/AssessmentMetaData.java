package com.eldano.jraven.dao.metadata;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.eclipse.core.runtime.Assert;
import org.brinorel.qms.hibernate.HibernateException;
import org.brinorel.qms.topic.Topic;
import org.brinorel.qms.ui.model.attribute.editor.PropertyEditor;

/**
 * Retrieve the POJO properties and their changed values from the POJO, where the POJO properties 
 * are used to identify the fields related to the answers of the study's topic model.  
 * The POJO field identifiers are used to determine the difference between all of the possible topic 
 * model fields and the set of fields in the database table.  
 * 
 */
public class AssessmentMetaData extends AbstractAdminDataPojoMetaData {

	private Topic topicModel = null;

	public AssessmentMetaData(Topic topicModel, Map<String, PropertyEditor> propertyEditors) 
	{
		super(topicModel, propertyEditors);
		this.topicModel = topicModel;
	}

	/**
	 * Retrieves the changed data from the POJO as a Map of String and String[] in which 
	 * the String[] contains: 
	 * 
	 * <p>
	 * [POJO.properties datatype, Form field value, Form field name and description, Display value]
	 * </p>
	 * 
	 * @param objPojo
	 * @return changedCollection
	 * @throws HibernateException 
	 */
	@Override
	public SortedMap<String,String[]> getChangedData(Object objPojo) throws HibernateException
	{
		Assert.isNotNull(propertyEditors);

		// Only a cart Topic entity is handled; any other object, or an empty editor map, yields an
		// empty result.
		Boolean isTopicPojo = objPojo instanceof org.brinorel.cart.dao.dt.Topic;

		if (propertyEditors.isEmpty() == true || isTopicPojo == false) 
		{
			return new TreeMap<String,String[]>();
		}
		
		Assert.isNotNull(objPojo);

		SortedMap<String,String[]> changedCollection = new TreeMap<String,String[]>();

		if (isTopicPojo == true)
		{
			// A Topic's changes are the changes of its answer set, gathered by a new
			// AnswerMetaData that shares this topic model and these editors.
			AnswerMetaData amd = new AnswerMetaData(topicModel, propertyEditors);
			changedCollection.putAll(amd.getChangedData(((org.brinorel.cart.dao.dt.Topic)objPojo).getAnswers()));
		}
		return changedCollection;
	}
}
