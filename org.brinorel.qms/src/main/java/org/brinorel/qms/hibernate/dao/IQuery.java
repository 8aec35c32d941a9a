package org.brinorel.qms.hibernate.dao;

import org.hibernate.Criteria;

/**
 * A query that a {@link GenericDAO} runs.
 */
public interface IQuery {

	/**
	 * Limits the rows returned to one page.
	 * @param pagingModel the first row and the number of rows, or null for all rows
	 */
	void setPagingModel(PagingModel pagingModel);

	/**
	 * Adds the query's restrictions, joins, orders and paging to the criteria.
	 * @param criteria the criteria of the entity searched
	 * @param ordered whether the orders and the paging are added (not for counting)
	 */
	void apply(Criteria criteria, boolean ordered);
}
