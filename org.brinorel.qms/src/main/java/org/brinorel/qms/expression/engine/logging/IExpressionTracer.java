package org.brinorel.qms.expression.engine.logging;

/**
 * Receives trace output from evaluation.
 */
public interface IExpressionTracer {

	/**
	 * Print a line of debugging information to the appropriate outlet.
	 * 
	 * @param message The debugging information to print.
	 */
	public void printTrace(String message);

}
