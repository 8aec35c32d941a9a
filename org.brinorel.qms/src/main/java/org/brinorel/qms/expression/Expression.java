package org.brinorel.qms.expression;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * Compares its two terms with its operator.
 */
public interface Expression extends EObject {
	ExpressionOperator getOperator();

	MatchType getMatch();

	/**
	 * The two terms, compared in this order.
	 */
	EList<Term> getTerm();
}
