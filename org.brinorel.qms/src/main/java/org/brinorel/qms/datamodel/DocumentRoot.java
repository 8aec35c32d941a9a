package org.brinorel.qms.datamodel;

import org.eclipse.emf.ecore.EObject;

/**
 * The document of a data model.
 */
public interface DocumentRoot extends EObject {
	/**
	 * The model element at the root of the document.
	 */
	Model getModel();

	void setModel(Model value);
}
