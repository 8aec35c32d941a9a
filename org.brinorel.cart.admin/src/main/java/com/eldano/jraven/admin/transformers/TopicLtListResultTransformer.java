/*
 * Converts each row of a Hibernate query result into a TopicLT by column position, ignoring
 * aliases; the list pass returns the rows unchanged.
 */
package com.eldano.jraven.admin.transformers;

import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.hibernate.transform.ResultTransformer;
import org.brinorel.cart.dao.dt.TopicLT;

public class TopicLtListResultTransformer implements ResultTransformer 
{
	private static final long serialVersionUID = -6591063113380060761L;

	@Override
	public List transformList(List paramList) {
		return paramList;
	}

	@Override
	public Object transformTuple(Object[] rowData, String[] aliasName) 
	{
		Assert.isNotNull(rowData);
		
		TopicLT topicLtPojo = new TopicLT();
		
		// A column is copied only when the row is long enough, so a three-column row sets id,
		// admit date and discharge date and leaves the rest unset, and a column of the wrong type
		// fails its cast.
		if (rowData.length > 0)
		{
			topicLtPojo.setId((String)rowData[0]);
		}
		if (rowData.length > 1)
		{
			topicLtPojo.setAdmitDate((Date)rowData[1]);
		}
		if (rowData.length > 2)
		{
			topicLtPojo.setDischargeDate((Date)rowData[2]);
		}
		if (rowData.length > 3)
		{
			topicLtPojo.setName((String)rowData[3]);
		}
		if (rowData.length > 4)
		{
			topicLtPojo.setStatus((String)rowData[4]);
		}
		if (rowData.length > 5)
		{
			topicLtPojo.setAbstractor((String)rowData[5]);
		}
		if (rowData.length > 6)
		{
			topicLtPojo.setAbstractionDate((Date)rowData[6]);
		}
		if (rowData.length > 7)
		{
			topicLtPojo.setExportDate((Date)rowData[7]);
		}
		
		return topicLtPojo;
	}

}
