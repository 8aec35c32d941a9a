package org.brinorel.qms.expression;

import org.eclipse.emf.ecore.EObject;

/**
 * A call of a helper method, found by its type; the children are its arguments.
 */
public interface Method extends EObject {
	/**
	 * Its arguments may be any of the data elements a Term accepts, including other methods.
	 */
	String getType();
}
