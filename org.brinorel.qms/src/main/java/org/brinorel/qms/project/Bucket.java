package org.brinorel.qms.project;

import org.eclipse.emf.ecore.EObject;

/**
 * A bucket a measure puts an assessment in, with its description.
 */
public interface Bucket extends EObject {
	String getName();

	String getDescription();
}
