package org.brinorel.qms.project;

import org.eclipse.emf.ecore.EObject;

/**
 * The edit rules of a topic or form.
 */
public interface Edit extends EObject {
	/**
	 * Relative to the project's artifacts folder.
	 */
	String getLocation();
}
