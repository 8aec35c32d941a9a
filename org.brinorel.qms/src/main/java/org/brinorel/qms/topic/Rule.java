package org.brinorel.qms.topic;

import org.eclipse.emf.ecore.EObject;

/**
 * A measure of a topic, named by the measure id, with the outcome last computed.
 */
public interface Rule extends EObject {
	String getName();

	String getDescription();

	String getMeasure();

	/**
	 * Set from the measure result's indicator; the measure value is set from its value.
	 */
	void setMeasure(String value);

	String getMeasureValue();

	void setMeasureValue(String value);
}
