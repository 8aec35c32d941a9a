package org.brinorel.qms.skip;

import org.eclipse.emf.ecore.EObject;

/**
 * The document of a skip model.
 */
public interface DocumentRoot extends EObject {
	/**
	 * The topic held by the root element of a skip document.
	 */
	Topic getTopic();

	void setTopic(Topic value);
}
