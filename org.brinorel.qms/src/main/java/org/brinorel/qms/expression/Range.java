package org.brinorel.qms.expression;

import org.eclipse.emf.ecore.EObject;

/**
 * A range of numbers.
 */
public interface Range extends EObject {
	/**
	 * Double objects, so either bound is null when its attribute is absent.
	 */
	Double getMin();

	Double getMax();
}
