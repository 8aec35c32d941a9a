/*
 * Checked exception for a failed search; GenericDAO wraps any HibernateException or
 * RuntimeException of a find or count in it.
 */
package org.brinorel.qms.hibernate;

/**
 * A failed search of the persistence layer.
 */
public class SearchException extends HibernateException {

	private static final long serialVersionUID = 1L;

	public SearchException(String message) {
		super(message);
	}

	public SearchException(Throwable cause) {
		super(cause);
	}

	public SearchException(String message, Throwable cause) {
		super(message, cause);
	}
}
