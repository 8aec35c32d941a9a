/*
 * Hibernate result transformer that builds one Topic per query row by column position and returns
 * the collected list unchanged.
 */
package com.eldano.jraven.topic.transformer;

import java.util.List;

import org.hibernate.transform.ResultTransformer;
import org.brinorel.cart.dao.dt.Topic;

public class TopicCopyCheckResultTransformer implements ResultTransformer {

	private static final long serialVersionUID = -8461569186847320180L;

	public List transformList(List resultList) {
		return resultList;
	}

	public Object transformTuple(Object[] rowData, String[] aliasName) {
		Topic topicPojo = new Topic();

		// Aliases are ignored and columns map to id, origId, name and correctionNumber in order; a
		// short row leaves later fields unset, and a non-String value throws ClassCastException.
		if (rowData.length > 0)
			topicPojo.setId((String) rowData[0]);
		if (rowData.length > 1)
			topicPojo.setOrigId((String) rowData[1]);
		if (rowData.length > 2)
			topicPojo.setName((String) rowData[2]);
		if (rowData.length > 3)
			topicPojo.setCorrectionNumber((String) rowData[3]);

		return topicPojo;
	}
}
