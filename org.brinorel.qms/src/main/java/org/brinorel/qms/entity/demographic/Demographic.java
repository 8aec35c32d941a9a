package org.brinorel.qms.entity.demographic;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * The demographic record of a topic: its named properties.
 */
public interface Demographic extends EObject {
	/**
	 * The properties of the record, from its property elements.
	 */
	EList<Property> getProperty();
}
