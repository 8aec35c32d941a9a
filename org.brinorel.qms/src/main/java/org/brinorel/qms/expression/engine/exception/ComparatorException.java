/*
 * Expression engine exception for comparator failures; its constructors pass message and cause
 * straight to the parent, so severity stays ERROR.
 */
package org.brinorel.qms.expression.engine.exception;

public class ComparatorException extends ExpressionEngineException {

	private static final long serialVersionUID = 8324028262936990586L;

	public ComparatorException(String message) {
		super(message);
	}

	public ComparatorException() {
		super();
	}

	public ComparatorException(String message, Throwable cause) {
		super(message, cause);
	}
}
