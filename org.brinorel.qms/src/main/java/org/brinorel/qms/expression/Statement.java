package org.brinorel.qms.expression;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * Combines its nested statements and expressions, in document order, with its operator; its results say what follows from the outcome.
 */
public interface Statement extends EObject {
	String getName();

	LogicalOperator getOperator();

	/**
	 * Defaults to SINGLE. Data nested in an If reads ITERATEGRIDROWS instead, whatever this mode
	 * says.
	 */
	Mode getMode();

	MatchType getMatch();

	EList<Statement> getStatement();

	EList<Expression> getExpression();

	EList<If> getIgnoreRowIf();

	EList<Result> getResult();
}
