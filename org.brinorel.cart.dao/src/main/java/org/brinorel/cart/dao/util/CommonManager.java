/*
 * Serves as the one shared access point for user lookups and saves, built on Hibernate criteria
 * queries. Most finders alias the security role, exclude users whose role description is
 * Application, and order by id. The ID finders project only the id column. A save goes through the
 * shared UserDAO and, when an old key is given, notifies property-change listeners under USER, so
 * listeners must register on the instance returned by newInstance.
 */
package org.brinorel.cart.dao.util;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.brinorel.cart.dao.UserDAO;
import org.brinorel.cart.dao.UserLTDAO;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.cart.dao.dt.UserLT;
import org.brinorel.qms.hibernate.PersistenceException;
import org.brinorel.qms.hibernate.SearchException;
import org.brinorel.qms.hibernate.dao.Alias;
import org.brinorel.qms.hibernate.dao.CriteriaQuery;
import org.brinorel.qms.hibernate.dao.IQuery;
import org.brinorel.qms.hibernate.dao.Order;

public class CommonManager {
	
	/**
	 * Property name passed to listeners for every user change event fired here.
	 */
	public static final String USER_PROPERTY = "USER";
	private static CommonManager instance;
	private UserDAO userDao;
	private PropertyChangeSupport pcs;
	
	
	private CommonManager() {
		userDao = new UserDAO();
	}
	
	/**
	 * Despite the name, returns one lazily created instance for the whole JVM; it is synchronized
	 * so concurrent first calls still build only one.
	 */
	public static synchronized CommonManager newInstance() {
		if (instance == null) {
			instance = new CommonManager();
		}
		
		return instance;
	}
	
	private List<UserLT> findLTByQuery(IQuery query) throws SearchException {
		UserLTDAO dao = new UserLTDAO();
		return dao.find(query);
	}
	
	public List<UserLT> findLT() throws SearchException {
		CriteriaQuery q = new CriteriaQuery();
		q.add(new Alias[] {new Alias("securityRole", "role")});
		q.add(new Criterion[] {Restrictions.ne("role.description", "Application")}); //exclude the software logic user 
		q.add(new Order[] {Order.asc("id")});
		return findLTByQuery(q); 
	}

	/**
	 * Matches on id equality and returns the first row, or null when the query yields null or an
	 * empty list.
	 */
	public UserLT findLT(String dbid) throws SearchException {
		CriteriaQuery q = new CriteriaQuery();
		q.add(new Criterion[] {Restrictions.eq("id", dbid)});
		List<UserLT> users = findLTByQuery(q); 
		
		if (users != null && !users.isEmpty()) {
			return users.get(0);
		} else {
			return null;
		}		
	}
	
	public List<User> findByProviderDBId(String providerId) throws SearchException {
		CriteriaQuery q = new CriteriaQuery();
		q.add(new Alias[] {new Alias("securityRole", "role")});
		q.add(new Alias[] {new Alias("provider", "p")});
		q.add(new Criterion[] {Restrictions.ne("role.description", "Application")}); //exclude the software logic user 
		q.add(new Criterion[] {Restrictions.eq("p.id", providerId)}); 
		q.add(new Order[] {Order.asc("id")});
		return findByQuery(q); 
	}


	private List<User> findByQuery(IQuery query) throws SearchException {
		return userDao.find(query);
	}

	/**
	 * Returns the same object passed in after saving it. A null or empty oldKey suppresses the
	 * event; otherwise listeners see oldKey as the old value and the user as the new value.
	 */
	public User saveUser(User user, String oldKey) throws PersistenceException {
		User detachedUser = null;

		userDao.save(user);
		detachedUser = user;

		if (!StringUtils.isEmpty(oldKey)) {
			this.firePropertyChange(oldKey, detachedUser);
		}
		
		return detachedUser;
	}

	public List<String> findIDs() throws SearchException {
		CriteriaQuery q = new CriteriaQuery();
		q.add(new Alias[] {new Alias("securityRole", "role")});
		q.add(new Criterion[] {Restrictions.ne("role.description", "Application")}); //exclude the software logic user 
		q.add(new Order[] {Order.asc("id")});
		
		UserDAO dao = new UserDAO();
		//just want the primary keys
		List<Object[]> results = (List<Object[]>)dao.find(q, new String[] {"id"});
				
		// Each row is cast to String, so the single-column id projection is expected to yield
		// plain id values, not arrays.
		List<String> userIds = new ArrayList<String>(results.size());
		for (Object result : results) {
			userIds.add((String)result);
		}
			
		return userIds;
	}
	
	/**
	 * Same as findIDs, but also aliases the provider and keeps only users whose provider id equals
	 * providerId.
	 */
	public List<String> findIDsByProviderDBId(String providerId) throws SearchException {
		CriteriaQuery q = new CriteriaQuery();
		q.add(new Alias[] {new Alias("securityRole", "role")});
		q.add(new Alias[] {new Alias("provider", "p")});
		q.add(new Criterion[] {Restrictions.ne("role.description", "Application")}); //exclude the software logic user 
		q.add(new Criterion[] {Restrictions.eq("p.id", providerId)});
		q.add(new Order[] {Order.asc("id")});
		
		UserDAO dao = new UserDAO();
		//just want the primary keys
		List<Object[]> results = (List<Object[]>)dao.find(q, new String[] {"id"});
								
		List<String> userIds = new ArrayList<String>(results.size());
		for (Object result : results) {
			userIds.add((String)result);
		}
			
		return userIds;
	}
	
	/**
	 * 
	 * @return the property change support object.
	 */
	private PropertyChangeSupport getPropertyChangeSupport() {
		// Created on first use, so a manager with no listeners never allocates one.
		if (null == pcs) {
			pcs = new PropertyChangeSupport(this);
		}

		return pcs;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		getPropertyChangeSupport().addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		getPropertyChangeSupport().removePropertyChangeListener(listener);
	}

	public void firePropertyChange(String oldKey, Object obj) {
		// Objects other than User are ignored, so no event is fired for them.
		if (obj instanceof User) {
			getPropertyChangeSupport().firePropertyChange(USER_PROPERTY, oldKey, obj);
		}  
	}

	@SuppressWarnings("unchecked")
	public List<User> findUsersByQuery(IQuery query) throws SearchException {
		return userDao.find(query);
	}


}
