package org.brinorel.qms.project;

import org.eclipse.emf.ecore.EObject;

/**
 * The document of a project.
 */
public interface DocumentRoot extends EObject {
	/**
	 * Held under the feature "project", the document's root element.
	 */
	Project getProject();

	void setProject(Project value);
}
