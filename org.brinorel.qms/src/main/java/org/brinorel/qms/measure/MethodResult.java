package org.brinorel.qms.measure;

import org.eclipse.emf.ecore.EObject;

/**
 * The result of a method that ran before, found by the method name.
 */
public interface MethodResult extends EObject {
	/**
	 * The name the earlier result is looked up by.
	 */
	String getMethod();
}
