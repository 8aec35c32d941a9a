package org.brinorel.qms.expression;

import org.eclipse.emf.ecore.EObject;

/**
 * The codes of a lookup table.
 */
public interface Lookup extends EObject {
	/**
	 * The type attribute is a plain string; getValue gives the table name.
	 */
	String getType();

	/**
	 * @return the table name
	 */
	String getValue();
}
