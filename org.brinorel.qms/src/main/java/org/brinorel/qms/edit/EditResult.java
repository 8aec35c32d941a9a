package org.brinorel.qms.edit;

import org.brinorel.qms.expression.Result;
import org.brinorel.qms.expression.Statement;

/**
 * Reports an error; a nested statement runs after that.
 */
public interface EditResult extends Result {
	Error getError();

	/**
	 * The nested statement run after the error is reported.
	 */
	Statement getStatement();
}
