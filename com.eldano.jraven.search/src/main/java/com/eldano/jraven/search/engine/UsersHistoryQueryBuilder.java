/*
 * Builds queries matched on id. populateQuery passes each field name straight to getCriterion with
 * no aliasing or validation. postConfigure adds an ascending order on id unless an order on id
 * already exists.
 */
package com.eldano.jraven.search.engine;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Assert;
import org.hibernate.criterion.Criterion;
import org.brinorel.qms.hibernate.dao.CriteriaQuery;
import org.brinorel.qms.hibernate.dao.IQuery;
import org.brinorel.qms.hibernate.dao.Order;
import org.brinorel.qms.search.util.AbstractQueryBuilder;
import org.brinorel.qms.search.util.Operator;
import org.brinorel.qms.search.util.SearchCriteria;
import org.brinorel.qms.search.util.SearchException;

public final class UsersHistoryQueryBuilder extends AbstractQueryBuilder {

	  // constants used for mapping fieldnames to query criteria
	  public static final String USER_ID = "id";

	public UsersHistoryQueryBuilder(){
		super();
	}

	protected void populateQuery(CriteriaQuery query, SearchCriteria sc)
			throws SearchException {
		String ss = sc.getFieldName();
		query.add(new Criterion[] { super.getCriterion(sc, ss) });
	}


	
	protected void postConfigure(CriteriaQuery query) throws SearchException {
		boolean userIdFound = false;

		// Only the field name of each order is checked, so a caller's descending id order is kept
		// and no second id order is added.
		for(Object o : query.getOrders()){
			Order order = (Order)o;
			if (StringUtils.equals(order.getField(), USER_ID))
				userIdFound = true;
		}
		
		if (!userIdFound) {
			query.add(new Order[] { Order.asc(USER_ID) });
		}
	}

	/**
	 * The id is compared as the string given, with no conversion; a null fails the Eclipse
	 * assertion.
	 */
	public final IQuery findUserById(final String userHistoryId) throws SearchException {
		
		Assert.isNotNull(userHistoryId);
		
	    SearchCriteria userIdCriteria = new SearchCriteria();
	    userIdCriteria.setFieldName(USER_ID);
	    userIdCriteria.setValue(userHistoryId);
	    userIdCriteria.setOp(Operator.EQ);

	    return buildQuery(new SearchCriteria[] { userIdCriteria });
	}
	
}
