package org.brinorel.qms.expression;

import org.eclipse.emf.ecore.EObject;

/**
 * The answers to a question, found by its code.
 */
public interface Variable extends EObject {
	/**
	 * @return the question code
	 */
	String getValue();

	/**
	 * @return the module holding the data, null for the answers in the context
	 */
	String getModuleId();
}
