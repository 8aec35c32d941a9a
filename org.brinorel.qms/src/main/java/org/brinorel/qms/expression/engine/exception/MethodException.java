/*
 * Expression engine exception raised by methods; it adds only message and no-argument
 * constructors.
 */
package org.brinorel.qms.expression.engine.exception;

public class MethodException extends ExpressionEngineException { 

	private static final long serialVersionUID = -6698890202095486818L;

	public MethodException(String message) {
		super(message);
	}

	public MethodException(){
		super();
	}
}
