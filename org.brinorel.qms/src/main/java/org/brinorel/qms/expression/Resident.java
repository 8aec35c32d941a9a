package org.brinorel.qms.expression;

import org.eclipse.emf.ecore.EObject;

/**
 * A field of the resident.
 */
public interface Resident extends EObject {
	/**
	 * A plain string naming the field, just as in Demographic.
	 */
	String getField();
}
