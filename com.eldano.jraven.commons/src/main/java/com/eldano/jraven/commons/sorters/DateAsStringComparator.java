package com.eldano.jraven.commons.sorters;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.widgets.TableItem;

/**
 * Comparator to do date sorting in a date table
 * 
 *
 */
public class DateAsStringComparator extends AbstractSorter<TableItem> {

	private String datePattern = null;

	public DateAsStringComparator(String datePattern, Boolean defaultToAscending) {
		this.datePattern = datePattern;
		// Passing TRUE sets the multiplier to -1, so dates sort oldest first; any other value,
		// including null, sets it to 1.
		setUpDown(defaultToAscending == Boolean.TRUE ? -1 : 1);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public int compare(TableItem lhs, TableItem rhs) {

		String lhsValue = StringUtils.stripToEmpty(lhs.getText(this.getTableColumnIndex()));
		String rhsValue = StringUtils.stripToEmpty(rhs.getText(this.getTableColumnIndex()));

		SimpleDateFormat displayDateFormatter  = new SimpleDateFormat(this.datePattern);
		Date lhsDt = null;
		Date rhsDt = null;
		try {
			// Text that fails to parse, including blank cells, is sorted as the epoch date.
			lhsDt = displayDateFormatter.parse(lhsValue);
		} 
		catch (ParseException e) {
			lhsDt = new Date(0);
		}
		try {
			rhsDt = displayDateFormatter.parse(rhsValue);
		} 
		catch (ParseException e) {
			rhsDt = new Date(0);
		}

		if (lhsDt.equals(rhsDt)) 
		{
			return 0;
		}
		// An earlier left date gives 1, so with a multiplier of 1 this orders newest first.
		return (lhsDt.before(rhsDt) ? 1 :  -1) * this.getUpDown();
	}

}
