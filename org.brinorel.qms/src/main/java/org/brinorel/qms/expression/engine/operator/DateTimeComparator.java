package org.brinorel.qms.expression.engine.operator;

import org.brinorel.qms.expression.engine.data.DataTypes;

/**
 * This is implementation for date time comparator
 * 
 */
public class DateTimeComparator extends AbstractDateComparator {
	public DateTimeComparator() {
		setDataType(DataTypes.Type.DateTime);
		// Adds a 24-hour time, for example 02-28-2024 13:05; seconds are not accepted.
		setFormat("MM-dd-yyyy HH:mm");
	}
}
