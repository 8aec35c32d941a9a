package org.brinorel.qms.expression;

import org.eclipse.emf.ecore.EObject;

/**
 * A condition on a grid row that makes the row be ignored.
 */
public interface If extends EObject {
	LogicalOperator getOperator();

	/**
	 * Defaults to USE_FOR_THIS_CONDITION when the attribute is absent.
	 */
	Usage getUsage();

	boolean isResetInactivatedGridRows();
}
