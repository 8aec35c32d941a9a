package org.brinorel.qms.topic.util;

import java.math.BigInteger;
import java.util.Date;

import org.brinorel.qms.entity.demographic.Demographic;
import org.brinorel.qms.entity.demographic.DemographicFactory;
import org.brinorel.qms.entity.demographic.Display;
import org.brinorel.qms.entity.demographic.Property;
import org.brinorel.qms.topic.Topic;

/**
 * Reads and writes the named properties of a demographic record. A property keeps the kind of the value it was
 * given: dates stay dates, numbers become {@link BigInteger}s, anything else is text.
 */
public class DemographicModelUtil {

	/**
	 * @return the value of the property, or null when the record has none of that name
	 */
	public Object getDemographicProperty(Demographic demographic, String name) {
		Property property = find(demographic, name);
		return property == null ? null : property.getValue();
	}

	public Object getDemographicProperty(Topic topic, String name) {
		return getDemographicProperty(topic.getDemographic(), name);
	}

	/**
	 * Sets the property, adding it to the record when it has none of that name.
	 */
	public void setDemographicProperty(Demographic demographic, String name, Object value) {
		Property property = find(demographic, name);
		if (property == null) {
			property = DemographicFactory.eINSTANCE.createProperty();
			property.setName(name);
			demographic.getProperty().add(property);
		}
		// The type follows the value. A null value clears the value but keeps the type it had.
		if (value instanceof Date) {
			property.setType(Display.DATE);
		} else if (value instanceof Number) {
			property.setType(Display.NUMBER);
			// Fractions are dropped: 3.7 is stored as 3.
			value = BigInteger.valueOf(((Number) value).longValue());
		} else if (value != null) {
			property.setType(Display.TEXT);
			// Any other value is stored as its text.
			value = value.toString();
		}
		property.setValue(value);
	}

	/**
	 * Sets the property of the topic's record, giving the topic a record when it has none.
	 */
	public void setDemographicProperty(Topic topic, String name, Object value) {
		if (topic.getDemographic() == null) {
			// The record is made first, so that the property has a record to go in.
			topic.setDemographic(DemographicFactory.eINSTANCE.createDemographic());
		}
		setDemographicProperty(topic.getDemographic(), name, value);
	}

	private static Property find(Demographic demographic, String name) {
		if (demographic != null) {
			for (Property property : demographic.getProperty()) {
				// The first property of exactly that name wins.
				if (property.getName().equals(name)) {
					return property;
				}
			}
		}
		return null;
	}
}
