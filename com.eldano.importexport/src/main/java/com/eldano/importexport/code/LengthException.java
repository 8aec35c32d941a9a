package com.eldano.importexport.code;

/**
 * Thrown when a value does not fit its field of a fixed-width record.
 */
public class LengthException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds the same text as the message, given back by getError.
	 */
	private final String error;

	/**
	 * @param error what did not fit
	 */
	public LengthException(String error) {
		super(error);
		this.error = error;
	}

	/**
	 * @return what did not fit
	 */
	public String getError() {
		return error;
	}
}
