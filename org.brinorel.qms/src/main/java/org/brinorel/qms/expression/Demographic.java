package org.brinorel.qms.expression;

import org.eclipse.emf.ecore.EObject;

/**
 * A field of the topic's demographic record.
 */
public interface Demographic extends EObject {
	/**
	 * The name of the field read from the record.
	 */
	String getField();
}
