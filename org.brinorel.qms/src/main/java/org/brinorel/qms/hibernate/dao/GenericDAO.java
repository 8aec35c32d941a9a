package org.brinorel.qms.hibernate.dao;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brinorel.qms.hibernate.HibernateException;
import org.brinorel.qms.hibernate.PersistenceException;
import org.brinorel.qms.hibernate.SearchException;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.transform.ResultTransformer;

/**
 * Saves, finds, counts and deletes the entities of one class through the current Hibernate session of the
 * factory that the subclass hands in. Each call runs in its own transaction, or in the caller's when one is
 * already open on the current session.
 * @param <T> the entity class
 * @param <ID> the class of its identifier
 */
public abstract class GenericDAO<T, ID extends Serializable> {

	private Class<T> persistentClass;

	/**
	 * @return the factory of the sessions this DAO works in
	 * @throws HibernateException when the factory can't be built
	 */
	public abstract SessionFactory getSessionFactory() throws HibernateException;

	/**
	 * Closes the factory of this DAO.
	 * @throws HibernateException when it can't be closed
	 */
	public abstract void closeSessionFactory() throws HibernateException;

	/**
	 * @param id the identifier
	 * @return the entity with that identifier, or null
	 * @throws SearchException when the search fails
	 */
	@SuppressWarnings("unchecked")
	public T find(final ID id) throws SearchException {
		return (T) search(new Work() {
			public Object run(Session session) {
				return session.get(getPersistentClass(), id);
			}
		});
	}

	/**
	 * @return every entity of the class
	 * @throws SearchException when the search fails
	 */
	public List<T> find() throws SearchException {
		// An empty query has no restriction, order or page, so it gives every row.
		return find(new CriteriaQuery());
	}

	/**
	 * @param query the restrictions, joins, orders and page
	 * @return the entities that match
	 * @throws SearchException when the search fails
	 */
	@SuppressWarnings("unchecked")
	public List<T> find(IQuery query) throws SearchException {
		return find(query, null, null);
	}

	/**
	 * @param query the restrictions, joins, orders and page
	 * @param properties the properties returned for each match
	 * @return one row per match: an Object[] of the properties, or the value itself for a single property
	 * @throws SearchException when the search fails
	 */
	@SuppressWarnings("rawtypes")
	public List find(IQuery query, String[] properties) throws SearchException {
		return find(query, properties, null);
	}

	/**
	 * @param query the restrictions, joins, orders and page
	 * @param properties the properties returned for each match, or null for the entities
	 * @param transformer turns each row into the object returned, or null
	 * @return one object per match
	 * @throws SearchException when the search fails
	 */
	@SuppressWarnings("rawtypes")
	public List find(final IQuery query, final String[] properties, final ResultTransformer transformer) throws SearchException {
		return (List) search(new Work() {
			public Object run(Session session) {
				Criteria criteria = session.createCriteria(getPersistentClass());
				// True, so the query's orders and page apply to the listed rows.
				query.apply(criteria, true);
				if (properties != null) {
					ProjectionList projection = Projections.projectionList();
					for (String property : properties) {
						projection.add(Projections.property(property));
					}
					criteria.setProjection(projection);
				}
				// The transformer sees the projected rows when properties are given, otherwise the
				// entities.
				if (transformer != null) {
					criteria.setResultTransformer(transformer);
				}
				return criteria.list();
			}
		});
	}

	/**
	 * @param query the restrictions and joins
	 * @return the number of entities that match
	 * @throws SearchException when the search fails
	 */
	public int count(final IQuery query) throws SearchException {
		Number count = (Number) search(new Work() {
			public Object run(Session session) {
				Criteria criteria = session.createCriteria(getPersistentClass());
				// False leaves orders and paging off, so the count covers every match and not just
				// one page.
				query.apply(criteria, false);
				return criteria.setProjection(Projections.rowCount()).uniqueResult();
			}
		});
		// Read through Number so any integer type the row count yields works; a null result counts
		// as 0.
		return count == null ? 0 : count.intValue();
	}

	/**
	 * Inserts a new entity or updates a stored one.
	 * @param entity the entity
	 * @throws PersistenceException when it can't be saved
	 */
	public void save(final T entity) throws PersistenceException {
		persist(new Work() {
			public Object run(Session session) {
				session.saveOrUpdate(entity);
				return null;
			}
		});
	}

	/**
	 * Saves the entities in one transaction.
	 * @param entities the entities
	 * @throws PersistenceException when one can't be saved; none is then saved
	 */
	@SuppressWarnings("unchecked")
	public void save(final T... entities) throws PersistenceException {
		// All entities share one unit of work. They are rolled back together only when this call
		// began the transaction; inside a caller's transaction the rollback is left to the caller.
		persist(new Work() {
			public Object run(Session session) {
				for (T entity : entities) {
					session.saveOrUpdate(entity);
				}
				return null;
			}
		});
	}

	/**
	 * Deletes the entities in one transaction; null entries are passed over.
	 * @param entities the entities
	 * @throws PersistenceException when one can't be deleted; none is then deleted
	 */
	@SuppressWarnings("unchecked")
	public void delete(final T... entities) throws PersistenceException {
		persist(new Work() {
			public Object run(Session session) {
				for (T entity : entities) {
					if (entity != null) {
						session.delete(entity);
					}
				}
				return null;
			}
		});
	}

	/**
	 * Deletes the entities with the identifiers in one transaction; null and unknown identifiers are passed over.
	 * @param ids the identifiers
	 * @throws PersistenceException when one can't be deleted; none is then deleted
	 */
	@SuppressWarnings("unchecked")
	public void delete(final ID... ids) throws PersistenceException {
		persist(new Work() {
			public Object run(Session session) {
				for (ID id : ids) {
					// Hibernate's get gives null for an unknown id, so that id is passed over
					// instead of failing.
					Object entity = id == null ? null : session.get(getPersistentClass(), id);
					if (entity != null) {
						session.delete(entity);
					}
				}
				return null;
			}
		});
	}

	/**
	 * @return the entity class, the type argument T of the subclass
	 */
	@SuppressWarnings("unchecked")
	protected Class<T> getPersistentClass() {
		// Resolved once and cached. Walks up from the runtime class to the direct subclass of
		// GenericDAO and records what each generic superclass binds its type variables to, then
		// follows T through those bindings. E.g. with Foo extends Base<Patient> and Base<E>
		// extends GenericDAO<E, Long>, E maps to Patient, so T is Patient.
		if (persistentClass == null) {
			Map<TypeVariable<?>, Type> arguments = new HashMap<TypeVariable<?>, Type>();
			Class<?> type = getClass();
			while (type.getSuperclass() != GenericDAO.class) {
				bind(type.getGenericSuperclass(), arguments);
				type = type.getSuperclass();
			}
			Type argument = ((ParameterizedType) type.getGenericSuperclass()).getActualTypeArguments()[0];
			// Each lookup moves one level down toward the concrete subclass, until a real type is
			// reached.
			while (argument instanceof TypeVariable<?>) {
				argument = arguments.get(argument);
			}
			// A parameterized argument such as List<X> is reduced to its raw class.
			persistentClass = (Class<T>) (argument instanceof ParameterizedType ? ((ParameterizedType) argument).getRawType() : argument);
		}
		return persistentClass;
	}

	/**
	 * Maps each type parameter of the raw superclass to the argument given in its place; a
	 * non-generic superclass binds nothing.
	 */
	private static void bind(Type superType, Map<TypeVariable<?>, Type> arguments) {
		if (superType instanceof ParameterizedType) {
			ParameterizedType parameterized = (ParameterizedType) superType;
			TypeVariable<?>[] variables = ((Class<?>) parameterized.getRawType()).getTypeParameters();
			for (int i = 0; i < variables.length; i++) {
				arguments.put(variables[i], parameterized.getActualTypeArguments()[i]);
			}
		}
	}

	/**
	 * Checked failures from the factory and runtime failures from the session both end up as one
	 * exception type for callers.
	 */
	private Object search(Work work) throws SearchException {
		try {
			return run(work);
		} catch (HibernateException e) {
			throw new SearchException(e.getMessage(), e);
		} catch (RuntimeException e) {
			throw new SearchException(e.getMessage(), e);
		}
	}

	private void persist(Work work) throws PersistenceException {
		try {
			run(work);
		} catch (HibernateException e) {
			throw new PersistenceException(e.getMessage(), e);
		} catch (RuntimeException e) {
			throw new PersistenceException(e.getMessage(), e);
		}
	}

	private Object run(Work work) throws HibernateException {
		// The current session, so a call made while the caller's transaction is open on it joins
		// that transaction.
		Session session = getSessionFactory().getCurrentSession();
		Transaction transaction = session.getTransaction();
		// Only a transaction begun here is committed or rolled back here; a caller's stays open
		// for the caller to end.
		boolean own = !transaction.isActive();
		if (own) {
			transaction = session.beginTransaction();
		}
		try {
			Object result = work.run(session);
			if (own) {
				transaction.commit();
			}
			return result;
		} catch (RuntimeException e) {
			// Checked again since the failure may come from commit, which can leave the
			// transaction inactive.
			if (own && transaction.isActive()) {
				transaction.rollback();
			}
			// Rethrown unchanged so that search and persist can wrap it.
			throw e;
		}
	}

	/**
	 * One unit of work in a session.
	 */
	private interface Work {
		/**
		 * Declares no checked exception, so only runtime failures come out of a unit of work.
		 */
		Object run(Session session);
	}
}
