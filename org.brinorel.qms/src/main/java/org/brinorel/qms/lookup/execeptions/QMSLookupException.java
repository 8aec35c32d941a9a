package org.brinorel.qms.lookup.execeptions;

/**
 * A code could not be looked up.
 */
public class QMSLookupException extends Exception {

	private static final long serialVersionUID = 1L;

	public QMSLookupException(String message) {
		super(message);
	}

	/**
	 * Wraps the IOException from reading a lookup table file.
	 */
	public QMSLookupException(Throwable cause) {
		super(cause);
	}
}
