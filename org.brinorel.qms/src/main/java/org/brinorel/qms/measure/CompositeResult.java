package org.brinorel.qms.measure;

import org.eclipse.emf.ecore.EObject;

/**
 * Data that make up a measure value.
 */
public interface CompositeResult extends EObject {

}
