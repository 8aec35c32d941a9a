/*
 * Contract for reading a resident field's value as Data, given the field name.
 */
package org.brinorel.qms.expression.engine.adapter;

import org.brinorel.qms.expression.engine.data.Data;

/**
 * Interface Resident class.
 */
public interface IResident {
	Data getFieldValue(String fieldName);
}
