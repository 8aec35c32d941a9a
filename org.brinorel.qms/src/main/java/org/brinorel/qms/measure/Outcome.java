package org.brinorel.qms.measure;

import org.eclipse.emf.ecore.EObject;

/**
 * The bucket a measure falls in, with the data of its composite result as the measure value.
 */
public interface Outcome extends EObject {
	String getBucket();

	CompositeResult getCompositeResult();
}
