package org.brinorel.qms.measure;

import org.eclipse.emf.ecore.EObject;

/**
 * The document of a measure model.
 */
public interface DocumentRoot extends EObject {
	/**
	 * The Measures held in the root element named topic.
	 */
	Measures getTopic();

	void setTopic(Measures value);
}
