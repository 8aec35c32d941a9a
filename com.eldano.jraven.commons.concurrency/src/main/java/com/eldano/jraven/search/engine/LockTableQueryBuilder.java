/*
 * Builds lock-table queries from equality criteria on the lock entity's tableName, tableKey and
 * userId properties. Each find method asserts its inputs are non-null, then makes one
 * SearchCriteria per field with Operator.EQ. It hands them all to the inherited buildQuery.
 * populateQuery turns one criterion into a query criterion on that criterion's own field name, and
 * postConfigure adds nothing.
 */
package com.eldano.jraven.search.engine;

import org.eclipse.core.runtime.Assert;
import org.brinorel.qms.hibernate.dao.CriteriaQuery;
import org.brinorel.qms.hibernate.dao.IQuery;
import org.brinorel.qms.search.util.AbstractQueryBuilder;
import org.brinorel.qms.search.util.Operator;
import org.brinorel.qms.search.util.SearchCriteria;
import org.brinorel.qms.search.util.SearchException;

public class LockTableQueryBuilder extends AbstractQueryBuilder {

	/**
	 * These are property names, not values: TABLE_ALIAS holds "tableName", which lines up with the
	 * setTableName, setTableKey and setUserId calls in the handler's createLock.
	 */
	public static final String TABLE_ALIAS = "tableName";
	public static final String TABLE_FOREIGN_KEY = "tableKey";
	public static final String USER_NAME = "userId";

	@Override
	protected void postConfigure(CriteriaQuery query) {
	
	}

	/**
	 * The field name comes from the criterion itself, so there is no mapping from names to fields
	 * here.
	 */
	@Override
	protected void populateQuery(CriteriaQuery query,
			SearchCriteria criteria) throws SearchException {
		
		String fieldName = criteria.getFieldName();
		query.add(super.getCriterion(criteria, fieldName));

	}

	/**
	 * Takes key, alias, user, while findRowLocks takes alias, key. Both parameters are Strings, so
	 * a swapped call still compiles but compares each value against the wrong field.
	 */
	public IQuery findRowLock(String tableFk, String tableAlias, String userName) throws SearchException {
		
		Assert.isNotNull(tableFk);
		Assert.isNotNull(tableAlias);
		Assert.isNotNull(userName);
				
		SearchCriteria lockTableCriteria =  new SearchCriteria();	
		lockTableCriteria.setFieldName(TABLE_ALIAS);
		lockTableCriteria.setValue(tableAlias);
		lockTableCriteria.setOp(Operator.EQ);
			
		SearchCriteria lockTableKeyCriteria =  new SearchCriteria();
		lockTableKeyCriteria.setFieldName(TABLE_FOREIGN_KEY);
		lockTableKeyCriteria.setValue(tableFk);
		lockTableKeyCriteria.setOp(Operator.EQ);
		
		SearchCriteria lockTableUserNameCriteria =  new SearchCriteria();
		lockTableUserNameCriteria.setFieldName(USER_NAME);
		lockTableUserNameCriteria.setValue(userName);
		lockTableUserNameCriteria.setOp(Operator.EQ);
		
		return buildQuery(lockTableCriteria, lockTableKeyCriteria, lockTableUserNameCriteria);
	}
	
	/**
	 * Matches every lock on one record, whatever the user.
	 */
	public IQuery findRowLocks(String tableAlias, String tableFk) throws SearchException {
		
		Assert.isNotNull(tableFk);
		Assert.isNotNull(tableAlias);
	
		SearchCriteria lockTableNameCriteria =  new SearchCriteria();	
		lockTableNameCriteria.setFieldName(TABLE_ALIAS);
		lockTableNameCriteria.setValue(tableAlias);
		lockTableNameCriteria.setOp(Operator.EQ);
			
		SearchCriteria lockTableKeyCriteria =  new SearchCriteria();
		lockTableKeyCriteria.setFieldName(TABLE_FOREIGN_KEY);
		lockTableKeyCriteria.setValue(tableFk);
		lockTableKeyCriteria.setOp(Operator.EQ);
		
		return buildQuery(lockTableNameCriteria, lockTableKeyCriteria);
	}
	
	/**
	 * Matches one user's locks on any record of a table. userName is compared with the userId
	 * field, and the handler passes User.getId() as this argument.
	 */
	public IQuery findRowLocksByTableAliasForUser(String tableAlias, String userName) throws SearchException {
		
		Assert.isNotNull(tableAlias);
		Assert.isNotNull(userName);		
	
		SearchCriteria lockTableNameCriteria =  new SearchCriteria();	
		lockTableNameCriteria.setFieldName(TABLE_ALIAS);
		lockTableNameCriteria.setValue(tableAlias);
		lockTableNameCriteria.setOp(Operator.EQ);
		
		SearchCriteria lockTableUserNameCriteria =  new SearchCriteria();
		lockTableUserNameCriteria.setFieldName(USER_NAME);
		lockTableUserNameCriteria.setValue(userName);
		lockTableUserNameCriteria.setOp(Operator.EQ);			
		
		return buildQuery(lockTableNameCriteria, lockTableUserNameCriteria);
	}
	
	/**
	 * Matches all of one user's locks across every table.
	 */
	public IQuery findRowLocksByUserName(String userName) throws SearchException {
		
		Assert.isNotNull(userName);	
		
		SearchCriteria lockTableUserNameCriteria =  new SearchCriteria();
		lockTableUserNameCriteria.setFieldName(USER_NAME);
		lockTableUserNameCriteria.setValue(userName);
		lockTableUserNameCriteria.setOp(Operator.EQ);			
		
		return buildQuery(lockTableUserNameCriteria);
	}	
}
