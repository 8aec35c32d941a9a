package org.brinorel.qms.datamodel;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A form: its questions in categories.
 */
public interface Model extends EObject {
	String getName();

	void setName(String value);

	/**
	 * The categories of the form, from its category elements.
	 */
	EList<Category> getCategory();
}
