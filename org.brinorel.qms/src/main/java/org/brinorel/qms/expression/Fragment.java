package org.brinorel.qms.expression;

import org.eclipse.emf.ecore.EObject;

/**
 * A named statement that results link to.
 */
public interface Fragment extends EObject {
	/**
	 * Matched ignoring case by findFragmentByName; a null name makes that search throw.
	 */
	String getName();

	Statement getStatement();
}
