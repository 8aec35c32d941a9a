package org.brinorel.qms.expression;

import org.eclipse.emf.ecore.EObject;

/**
 * One side of an expression: the data of its children.
 */
public interface Term extends EObject {

}
