package org.brinorel.qms.expression;

import org.eclipse.emf.ecore.EObject;

/**
 * Runs the fragment of its name.
 */
public interface FragmentLink extends EObject {
	/**
	 * A plain string, not a model reference; the fragment is found by name.
	 */
	String getReference();
}
