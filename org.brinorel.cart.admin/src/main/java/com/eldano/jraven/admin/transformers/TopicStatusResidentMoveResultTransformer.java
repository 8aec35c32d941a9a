/*
 * Turns each query row into a Topic holding only its id from column 0 and status from column 1;
 * aliases are ignored and the result list passes through as is.
 */
package com.eldano.jraven.admin.transformers;

import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.hibernate.transform.ResultTransformer;
import org.brinorel.cart.dao.dt.Topic;

public class TopicStatusResidentMoveResultTransformer implements ResultTransformer 
{
	private static final long serialVersionUID = -2983457453801369166L;

	@Override
	public List transformList(List paramList) {
		return paramList;
	}

	@Override
	public Object transformTuple(Object[] rowData, String[] aliasName) 
	{
		Assert.isNotNull(rowData);
		
		Topic topicPojo = new Topic();
		
		// A shorter row leaves the missing fields unset.
		if (rowData.length > 0)
		{
			topicPojo.setId((String)rowData[0]);
		}
		if (rowData.length > 1)
		{
			topicPojo.setStatus((String)rowData[1]);
		}
		
		return topicPojo;
	}

}
