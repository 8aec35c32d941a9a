package org.brinorel.qms.expression;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A list of values and variables.
 */
public interface List extends EObject {
	/**
	 * Exposes only variable and value children, though build() lets a List hold every data
	 * element.
	 */
	EList<Variable> getVariable();

	EList<Value> getValue();
}
