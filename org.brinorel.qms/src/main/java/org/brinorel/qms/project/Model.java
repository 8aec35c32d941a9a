package org.brinorel.qms.project;

import org.eclipse.emf.ecore.EObject;

/**
 * A form of the project, with its rules.
 */
public interface Model extends EObject {
	String getName();

	/**
	 * Relative to the project's artifacts folder.
	 */
	String getLocation();

	Edit getEdit();

	Skip getSkip();
}
