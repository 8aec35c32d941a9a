package org.brinorel.qms.database;

/**
 * The structure of a database could not be created.
 */
public class DatabaseInitializationException extends Exception {

	/**
	 * The id stays fixed while the class adds no fields of its own.
	 */
	private static final long serialVersionUID = 1L;

	public DatabaseInitializationException(String message) {
		super(message);
	}

	public DatabaseInitializationException(String message, Throwable cause) {
		super(message, cause);
	}
}
