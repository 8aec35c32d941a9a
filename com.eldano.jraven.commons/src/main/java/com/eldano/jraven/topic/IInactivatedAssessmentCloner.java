/*
 * Contract for copying a stored topic and for counting topics inactivated with the same reason,
 * each failing through persistence or search exceptions.
 */
package com.eldano.jraven.topic;

import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.qms.hibernate.PersistenceException;
import org.brinorel.qms.hibernate.SearchException;

public interface IInactivatedAssessmentCloner {
	
	Topic createClone(Topic toCloneTopicPojo) throws CloneNotSupportedException, PersistenceException;
	
	int getCountOfAssessmentsInactivatedWithThisRfA(Topic topicPojo) throws SearchException;
}
