package org.brinorel.qms.search.util;

/**
 * A search criterion that can't be turned into a query, such as a blank or wrongly formatted value.
 */
public class SearchException extends Exception {

	private static final long serialVersionUID = 1L;

	public SearchException(String message) {
		super(message);
	}

	/**
	 * The message becomes the cause's toString(), as Exception(Throwable) does.
	 */
	public SearchException(Throwable cause) {
		super(cause);
	}

	public SearchException(String message, Throwable cause) {
		super(message, cause);
	}
}
