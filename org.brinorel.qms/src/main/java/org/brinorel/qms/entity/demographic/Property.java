package org.brinorel.qms.entity.demographic;

import org.eclipse.emf.ecore.EObject;

/**
 * A demographic property: a date, a number or a text.
 */
public interface Property extends EObject {
	String getName();

	void setName(String value);

	/**
	 * A date, a number or a text, as getType says.
	 */
	Object getValue();

	void setValue(Object value);

	Display getType();

	void setType(Display value);
}
