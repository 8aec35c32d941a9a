package com.eldano.jraven.commons.sorters;

import org.eclipse.swt.widgets.TableItem;

/**
 * Comparator to do integer sorting in a table
 * 
 *
 */
public class IntegerComparator extends AbstractSorter<TableItem> {
	
	/**
	 * {@inheritDoc}
	 */
	public int compare(TableItem lhs, TableItem rhs) {
		// Blank or non-numeric text throws NumberFormatException, which ends the sort.
		int lhsValue = Integer.parseInt(lhs.getText(this.getTableColumnIndex()));
		int rhsValue = Integer.parseInt(rhs.getText(this.getTableColumnIndex()));
		
		int result = 0;
		// A smaller left value returns a positive result, so a multiplier of 1 sorts descending.
		if (lhsValue < rhsValue)
		{
			result = (1 * this.getUpDown());
		}
		else if (lhsValue > rhsValue)
		{
			result = (-1 * this.getUpDown());
		}
		return result;
	}

}
