package org.brinorel.qms.hibernate;

/**
 * A failed save or delete of the persistence layer.
 */
public class PersistenceException extends HibernateException {

	private static final long serialVersionUID = 1L;

	public PersistenceException(String message) {
		super(message);
	}

	public PersistenceException(Throwable cause) {
		super(cause);
	}

	/**
	 * GenericDAO wraps every failed save or delete with this constructor, keeping the cause.
	 */
	public PersistenceException(String message, Throwable cause) {
		super(message, cause);
	}
}
