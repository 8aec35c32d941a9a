package org.brinorel.qms.topic;

import org.eclipse.emf.ecore.EObject;

/**
 * The document of a topic.
 */
public interface DocumentRoot extends EObject {
	/**
	 * The topic held by the root element of a topic document.
	 */
	Topic getTopic();

	void setTopic(Topic value);
}
