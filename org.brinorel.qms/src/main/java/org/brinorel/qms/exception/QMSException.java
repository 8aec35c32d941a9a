/*
 * Checked exception of the framework, so callers must catch or declare it.
 */
package org.brinorel.qms.exception;

/**
 * A checked failure of the framework.
 */
public class QMSException extends Exception {

	/**
	 * Fixed so that serialized instances stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	public QMSException(String message) {
		super(message);
	}

	public QMSException(String message, Throwable cause) {
		super(message, cause);
	}

	public QMSException(Throwable cause) {
		super(cause);
	}
}
