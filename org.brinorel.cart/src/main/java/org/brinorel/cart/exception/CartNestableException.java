package org.brinorel.cart.exception;

import org.apache.commons.lang.exception.NestableException;

/**
 * Subclass of the Apache nestable exception that carries an
 * error code and optional message values.
 * 
 * @see NestableException
 */


public class CartNestableException extends NestableException {

	
	/**
	 * Fixed so serialized forms stay compatible as long as the fields are unchanged.
	 */
	private static final long serialVersionUID = 6567747716783454392L;
	
	private String errorCode;
	
	/**
	 * Set only by the (errorCode, values) constructor; null in all other cases.
	 */
	private Object[] values;
	
	public CartNestableException(final String errorCode, final String msg, final Exception e) {
		super(msg, e);
		this.errorCode = errorCode;
	}

	public CartNestableException(final String errorCode) {
		this.errorCode = errorCode;
	}

	public CartNestableException(final String errorCode, final String msg) {
		super(msg);
		this.errorCode = errorCode;
	}

	/**
	 * Stores the array reference as given, so later changes by the caller show through
	 * getValues().
	 */
	public CartNestableException(final String errorCode, final Object[] values) {
		super();
		this.errorCode = errorCode;
		this.values = values;
	}

	public String getErrorCode() {
		return this.errorCode;
	}

	/**
	 * Used when a message requires specific values to
	 * be replaced in the output text.
	 * 
	 * @return the values to put into the message, or null
	 */
	public Object[] getValues() {
		return this.values;
	}


}
