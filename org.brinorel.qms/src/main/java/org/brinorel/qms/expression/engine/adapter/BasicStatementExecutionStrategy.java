/*
 * Runs a Statement by turning its operator into a lower-cased name, getting the matching
 * StatementOperator from the factory and returning that operator's result as a Boolean.
 */
package org.brinorel.qms.expression.engine.adapter;

import org.brinorel.qms.expression.Statement;
import org.brinorel.qms.expression.engine.operator.StatementOperator;
import org.brinorel.qms.expression.engine.operator.StatementOperatorFactory;

public class BasicStatementExecutionStrategy implements
		StatementExecutionStrategy {

	/* (non-Javadoc)
	 * @see org.brinorel.qms.expression.engine.adapter.StatementExecutionStrategy#execute(org.brinorel.qms.expression.Statement, org.brinorel.qms.expression.engine.adapter.Context)
	 */
	@Override
	public Boolean execute(Statement stmt, Context ctx) throws Exception {

		// The factory is always given the operator's text in lower case, whatever case its
		// toString returns.
		String operator = stmt.getOperator().toString().toLowerCase();
		StatementOperator stmtOper = StatementOperatorFactory.createOperator(operator);

		return (Boolean) stmtOper.execute(stmt, ctx);
	}

}
