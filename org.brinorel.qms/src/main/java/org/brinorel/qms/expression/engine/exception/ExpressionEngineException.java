/*
 * Checked exception for the expression engine that carries a severity alongside the usual message
 * and cause. Severity defaults to ERROR and changes only through the severity constructors or
 * setSeverity.
 */
package org.brinorel.qms.expression.engine.exception;

public class ExpressionEngineException extends Exception { 

	private static final long serialVersionUID = 1L;
	
	public enum Severity {INFO, WARN, ERROR};
	private Severity severity = Severity.ERROR;

	public ExpressionEngineException() {
		super();
	}
	
	public ExpressionEngineException(Severity severity, String message) {
		// The message constructor must run first because this() has to be the first statement; the
		// severity is assigned afterwards.
		this(message);
		this.severity = severity;
	}
	
	public ExpressionEngineException(Severity severity) {
		super();
		this.severity = severity;
	}
	
	public ExpressionEngineException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public ExpressionEngineException(String message) {
		super(message);
	}
	
	public Severity getSeverity() {
		return severity;
	}
	
	public void setSeverity(Severity severity) {
		this.severity = severity;
	}
	
}
