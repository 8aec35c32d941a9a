/*
 * Gives cloner subclasses one static topic DAO and SQL builder shared by all instances, plus a
 * per-instance calculator that starts null.
 */
package com.eldano.jraven.topic;

import org.brinorel.cart.dao.TopicDAO;

public abstract class AbstractInactivatedAssessmentCloner implements IInactivatedAssessmentCloner {
	
	protected static final TopicDAO topicDao = new TopicDAO();

    protected static final ReasonForAssessmentSQLBuilder rfaSqlBuilder = new ReasonForAssessmentSQLBuilder();
    
    protected IReasonForAssessmentCalculator rfac = null;
}
