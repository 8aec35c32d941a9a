/*
 * Checked exception of the persistence layer; SearchException and PersistenceException extend it,
 * and each constructor hands its message and cause to Exception.
 */
package org.brinorel.qms.hibernate;

/**
 * A failure of the persistence layer.
 */
public class HibernateException extends Exception {

	private static final long serialVersionUID = 1L;

	public HibernateException(String message) {
		super(message);
	}

	public HibernateException(Throwable cause) {
		super(cause);
	}

	public HibernateException(String message, Throwable cause) {
		super(message, cause);
	}
}
