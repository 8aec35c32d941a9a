package org.brinorel.qms.edit;

import org.eclipse.emf.ecore.EObject;

/**
 * The document of a edit model.
 */
public interface DocumentRoot extends EObject {
	/**
	 * The topic element at the root of the document.
	 */
	Topic getTopic();

	void setTopic(Topic value);
}
