package org.brinorel.qms.expression;

import org.eclipse.emf.ecore.EObject;

/**
 * What follows when the outcome of a statement is the result's type.
 */
public interface Result extends EObject {
	boolean isType();
}
