package org.brinorel.qms.project;

import org.eclipse.emf.ecore.EObject;

/**
 * The skip rules of a topic or form.
 */
public interface Skip extends EObject {
	/**
	 * Relative to the project's artifacts folder.
	 */
	String getLocation();
}
