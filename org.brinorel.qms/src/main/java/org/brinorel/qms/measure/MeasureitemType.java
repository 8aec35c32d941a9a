package org.brinorel.qms.measure;

import org.brinorel.qms.expression.Item;

/**
 * A measure: its code is the measure id.
 */
public interface MeasureitemType extends Item {
	/**
	 * The single measurestatement element of the measure, as build sets it up.
	 */
	MeasurestatementType getMeasurestatement();
}
