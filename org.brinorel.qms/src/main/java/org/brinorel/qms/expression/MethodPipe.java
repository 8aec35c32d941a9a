package org.brinorel.qms.expression;

import org.eclipse.emf.ecore.EObject;

/**
 * Runs its children in order; the data of the last one is its data.
 */
public interface MethodPipe extends EObject {

}
