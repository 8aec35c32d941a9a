package com.eldano.jraven.dao.metadata;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

import org.eclipse.core.runtime.Assert;
import org.hibernate.persister.entity.SingleTableEntityPersister;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.datamodel.Row;
import org.brinorel.qms.hibernate.HibernateException;
import org.brinorel.qms.topic.Topic;
import org.brinorel.qms.ui.model.attribute.editor.PropertyEditor;

/**
 * Retrieve the POJO properties and their changed values from the POJO, where the POJO properties 
 * are used to identify the fields related to the answers of the study's topic model.  
 * The POJO field identifiers is used to determine the difference between all of the possible topic 
 * model fields and the set of fields in the database table.  
 * 
 *
 */
public class AnswerMetaData extends AbstractAssessmentDataPojoMetaData {

	public AnswerMetaData(Topic topicModel, Map<String, PropertyEditor> propertyEditors) 
	{
		super(topicModel, propertyEditors);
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
	 */
	@Override
	public SortedMap<String,String[]> getChangedData(Object objPojo) throws HibernateException
	{
		Assert.isNotNull(propertyEditors);

		// Only a Set containing at least one cart Answer is processed; an empty set or one of
		// other types gives an empty map.
		boolean isAnswerSet = objPojo instanceof java.util.Set<?> && ((java.util.Set<?>)objPojo).isEmpty() == false;

		if (isAnswerSet == true)
		{
			for (Object obj:(java.util.Set<?>)objPojo)
			{
				isAnswerSet = obj instanceof org.brinorel.cart.dao.dt.Answer;
				if (isAnswerSet == true)
				{
					break;
				}
			}
		}

		if (propertyEditors.isEmpty() == false && isAnswerSet == true)
		{
			return super.getChangedData(objPojo);
		}
		else
		{
			return new TreeMap<String,String[]>();
		}
	}

	/**
	 * Retrieves the changed data from the POJO.
	 * 
	 * @param singleTableEntityPersister
	 * @param objPojo
	 * @param changedCollection
	 * @throws HibernateException
	 */
	@Override
	protected void getChangedData(SingleTableEntityPersister singleTableEntityPersister, Object objPojo, SortedMap<String,String[]> changedCollection) throws HibernateException
	{
		Set<String> answerPojoGridItemExists = new TreeSet<String>();

		for (Object itemPojo:(java.util.Set<?>)objPojo)
		{
			if (itemPojo instanceof org.brinorel.cart.dao.dt.Answer)
			{
				// Answers for grid questions are recorded by name so that the grid pass below does
				// not report them a second time.
				switch (((org.brinorel.cart.dao.dt.Answer)itemPojo).getQuestionCode())
				{
				case "I8000A-J":
				case "I0020A-A":
				case "I0020B-A":
				{
					answerPojoGridItemExists.add(((org.brinorel.cart.dao.dt.Answer)itemPojo).getName());
					break;
				}
				default:
					break;
				}
				super.getChangedData(singleTableEntityPersister, itemPojo, changedCollection);
				// Every form field id seen in a stored answer is removed, so only ids with no
				// stored answer are left for the final pass.
				leftOverFormFieldIds.remove(((org.brinorel.cart.dao.dt.Answer)itemPojo).getQuestionCode());
			}
		}
		// Find the changes for each of the pojo ids in this array that are grid-based fields
		String[] gridItemIds = new String[]{"I8000", "I0020A", "I0020B"};
		for (String key:gridItemIds)
		{
			PropertyEditor propertyEditor = propertyEditors.get(key);
			leftOverFormFieldIds.remove(key);
			if (propertyEditor != null)
			{
				for (org.brinorel.qms.datamodel.Answer ansModel:propertyEditor.getQuestion().getAnswer())
				{
					for (Question pqModel:ansModel.getQuestion())
					{
						List<Row> rowModels = pqModel.getRow();
						for (Row rowModel:rowModels)
						{
							for (org.brinorel.qms.datamodel.Answer selAnsModel:rowModel.getSelected())
							{
								if (answerPojoGridItemExists.contains(selAnsModel.getName()) == false)
								{
									// A grid row selection without a stored answer is reported
									// under the sub-question name, with an empty datatype entry.
									changedCollection.put(pqModel.getName(), new String[]{"", selAnsModel.getName(), propertyEditor.getQuestion().getName() + ". " + getFieldDisplayName(propertyEditor.getQuestion().getName()), selAnsModel.getDescription()});
								}
							}
						}
					}
				}
			}
		}
		// Find the changes for the pojo instances that are all individual fields.
		// Form field names are not mapped to the pojo property and therefore will be handled by polymorphic call below.
		getChangedData(changedCollection, null, null, null, null);
		// The leftover ids are cleared so that a later call starts fresh.
		leftOverFormFieldIds.clear();
	}

}
