package org.brinorel.qms.expression.engine.operator;

import org.brinorel.qms.expression.engine.data.DataTypes;

/**
 * This is an implementation for date comparator
 * 
 */
public class DateComparator extends AbstractDateComparator {
	public DateComparator() {
		setDataType(DataTypes.Type.Date);
		// Dates must look like 02-28-2024: month, day, four-digit year, with hyphens.
		setFormat("MM-dd-yyyy");
	}
}
