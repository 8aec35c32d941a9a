package org.brinorel.qms.project;

import org.eclipse.emf.ecore.EObject;

/**
 * The measures of a topic.
 */
public interface Measure extends EObject {
	/**
	 * Relative to the project's artifacts folder.
	 */
	String getLocation();
}
