/*
 * Base for record-lock handlers that keep row locks as LockTable rows keyed by table alias, record
 * key and user id. Each lookup first builds an IQuery with the shared LockTableQueryBuilder and
 * then runs it through the shared LockTableDAO. Failures in either step are logged or passed to
 * ExceptionHandler rather than thrown, so callers see null, false, zero or nothing. Subclasses
 * supply the record-level checks, locking, unlocking and unlock-button refresh, and can use the
 * final helpers here. createLock writes a row, delete and doRecordUnlockForLoggedInUser remove
 * rows, and getFormattedUserLocks turns a lock list into text.
 */
package com.eldano.jraven.commons.concurrency.impl;

import com.eldano.jraven.search.engine.LockTableQueryBuilder;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.brinorel.cart.dao.LockTableDAO;
import org.brinorel.cart.dao.dt.LockTable;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.hibernate.HibernateException;
import org.brinorel.qms.hibernate.PersistenceException;
import org.brinorel.qms.hibernate.dao.IQuery;
import org.brinorel.qms.search.util.SearchException;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.util.LogUtils;
import org.brinorel.qms.util.PerspectiveUtils;

public abstract class AbstractLockTableHandler {
	
	/**
	 * Created once per handler and shared by every lookup; the DAO below runs the queries it
	 * builds.
	 */
	protected final LockTableQueryBuilder ltqb;
	protected final LockTableDAO lockTableDAO;
	
	public AbstractLockTableHandler() {
		this.ltqb = new LockTableQueryBuilder();
		this.lockTableDAO = new LockTableDAO();
	}
	
	abstract public boolean doRecordLockIfNotLocked(Object record);
	abstract public boolean doRecordsUnlock(Object[] records);	
		
	/**
	 * Removes every lock the session user holds on one table alias. The user comes from the "USER"
	 * attribute of the session for the current perspective, so that attribute must hold a User.
	 * Its id is matched against the lock's user field. Returns true only when rows were found and
	 * the delete returned; no rows, or a SearchException or HibernateException from the search or
	 * the delete, gives false.
	 */
	public final boolean doRecordUnlockForLoggedInUser(String tableAlias) {
		ISession session = SessionManager.newInstance().getSession(
				PerspectiveUtils.getCurrentPerspectiveId());
		User user = (User) session.getAttribute("USER");
		boolean isUnlocked = false;
		try {
			IQuery q = ltqb.findRowLocksByTableAliasForUser(tableAlias, user.getId());
			List<LockTable> records = lockTableDAO.find(q);
			if(records != null && !records.isEmpty()) {
				// A zero-length array argument makes toArray return a LockTable[] sized to the
				// list, which is the type delete takes.
				lockTableDAO.delete(records.toArray(new LockTable[0]));
				isUnlocked = true;
			}
		} catch (SearchException | HibernateException e) {
			ExceptionHandler.handleException(e, this.getClass().getName(),
					false);
		}	
		
		return isUnlocked;
	}	
	
	/**
	 * Returns the first lock found for the record, or null when there is none or when building or
	 * running the query fails. The builder takes alias before key, the reverse of this method's
	 * parameters.
	 */
	public final LockTable getRowLock(String tableFk, String tableAlias) {
		
		Assert.isNotNull(tableAlias);
		Assert.isNotNull(tableFk);

		IQuery query = null;
		try {
		 query = ltqb.findRowLocks(tableAlias,tableFk);
		} catch (SearchException e) {
			LogUtils.log(MessageFormat.format("Unable to construct search criteria for {0} with id of {1}.", 
					tableAlias, tableFk), this.getClass().getName(), e);
			return null;
		}
				
		LockTable currentLock = null;
		List<LockTable> locks = Collections.emptyList();
		try 
		{
			locks = lockTableDAO.find(query);
			if(locks != null && !locks.isEmpty()) {
				currentLock = locks.get(0);
			}		    
		} catch (org.brinorel.qms.hibernate.SearchException e) {
			LogUtils.log(MessageFormat.format("Unable to perform search for {0} with id of {1}.", 
					tableAlias, tableFk), this.getClass().getName(), e);			
			return null;
		}		    
		
		return currentLock;
	}
		
	protected abstract boolean isLocked(Object record);
	protected abstract boolean isLockedByCurrentUser(Object entity);	
	public abstract boolean isLockedByOthers(Shell shell, Object record);
	public abstract void refreshUnlockRowButton(TableViewer tableViewer, Button unLockRowButton,
			Object selectedRecord);
	
	/**
	 * Like getRowLock but narrowed to one user by a third equality criterion; returns the first
	 * match, or null on none or on failure.
	 */
	public final LockTable getRowLockLockForUser(String tableFk, String tableAlias, String userName) {
		
		Assert.isNotNull(tableFk);
		Assert.isNotNull(tableAlias);
		Assert.isNotNull(userName);			

		IQuery query = null;
		try {
		 query = ltqb.findRowLock(tableFk, tableAlias, userName);
		} catch (SearchException e1) {
			LogUtils.log(MessageFormat.format(
					"Unable to construct search criteria for {0} with id of {1} for user {2}.", 
					tableAlias, tableFk, userName), 
					this.getClass().getName(), e1);
			return null;
		} 
		
		LockTable currentLock = null;
		List<LockTable> locks = Collections.emptyList();
		try 
		{
			locks = lockTableDAO.find(query);
			if(locks != null && !locks.isEmpty()) {
				currentLock = locks.get(0);
			}		    
		} catch (org.brinorel.qms.hibernate.SearchException e) {
			LogUtils.log(MessageFormat.format(
					"Unable to perform search for {0} with id of {1} for user {2}.", 
					tableAlias, tableFk, userName), 
					this.getClass().getName(), e);			
			return null;
		}		    
		
		return currentLock;	
	}
	
	/**
	 * Returns all locks on the record as the DAO gives them. Null also means the build or the
	 * search failed, so a null result does not by itself say whether locks exist.
	 */
	public final List<LockTable> getRowLocks(String tableFk, String tableAlias) {
		
		Assert.isNotNull(tableFk);
		Assert.isNotNull(tableAlias);
					
		IQuery query = null;
		try {	
		 query = ltqb.findRowLocks(tableAlias,tableFk);
		} catch (SearchException e1) {
			LogUtils.log(MessageFormat.format(
					"Unable to construct search criteria for {0} with id of {1}.", 
					tableAlias, tableFk), 
					this.getClass().getName(), e1);
			return null;
		}
		
		List<LockTable> locks = Collections.emptyList();
		try 
		{
			locks = lockTableDAO.find(query);					    
		} catch (org.brinorel.qms.hibernate.SearchException e) {
			LogUtils.log(MessageFormat.format(
					"Unable to perform search for {0} with id of {1}.", 
					tableAlias, tableFk), 
					this.getClass().getName(), e);			
			return null;
		}		    
		
		return locks;
	}
	
	/**
	 * Either exception type goes to ExceptionHandler and count stays 0, so 0 means no locks or a
	 * failed query.
	 */
	public final int getRowLocksCount(String tableFk, String tableAlias) {
		
		Assert.isNotNull(tableFk);
		Assert.isNotNull(tableAlias);

		int count = 0;
		try 
		{
			IQuery q = ltqb.findRowLocks(tableAlias,tableFk);
			count = lockTableDAO.count(q);
		} catch (SearchException | org.brinorel.qms.hibernate.SearchException e) {
			ExceptionHandler.handleException(e, this.getClass().getName(), false);
		} 		    
		
		return count;
	}
	
	/**
	 * Null input is ignored; a PersistenceException from the DAO is handled without rethrow.
	 */
	public final void delete(LockTable[] lockTables) {
		
		if(lockTables == null)
			return;

		try 
		{
			lockTableDAO.delete(lockTables);	    
		} catch (PersistenceException e) {
			ExceptionHandler.handleException(e, this.getClass().getName(), false);
		} 										
	}	
	
	/**
	 * Saves a new lock row stamped with the current time. It does not look for an existing lock
	 * first, and a failed save is only logged, so the caller learns nothing of the outcome.
	 */
	public final void createLock(String tableAlias, String tableFk, String userId) {
		
		Assert.isNotNull(tableAlias);
		Assert.isNotNull(tableFk);
		Assert.isNotNull(userId);

		LockTable lk = new LockTable();
		lk.setUserId(userId);
		lk.setTableName(tableAlias);
		lk.setTableKey(tableFk);
		lk.setLockDate(new Date());
		try {
			lockTableDAO.save(lk);
		} catch (PersistenceException e) {
			LogUtils.log(MessageFormat.format(
					"Unable to create lock record for record {0} on table {1} for user {2}.", 
					tableFk, tableAlias, userId), this.getClass().getName(), e);	
		}
		
	}
	
	/**
	 * Joins user ids in list order inside parentheses: locks by a and b give "(a, b)", one lock
	 * gives "(a)". The counter starting at 1 leaves out the separator after the last id; null or
	 * empty input gives "".
	 */
	public final String getFormattedUserLocks(List<LockTable> locks) {
		if(locks == null || locks.size() == 0)
			return "";
		StringBuilder lockedUsers = new StringBuilder();
		lockedUsers.append("(");
		int row = 1;
		for(LockTable lk : locks) {
			lockedUsers.append(lk.getUserId());
            if(row < locks.size()) {
        	  lockedUsers.append(", ");
            }
            row++;			
		}
		lockedUsers.append(")");
		return lockedUsers.toString();		
	}

}
