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
		// Blank text sorts as the smallest value; non-numeric text throws NumberFormatException, which ends the sort.
		int lhsValue = parseCell(lhs.getText(this.getTableColumnIndex()));
		int rhsValue = parseCell(rhs.getText(this.getTableColumnIndex()));
		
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

	private static int parseCell(String text) {
		if (text == null || text.trim().length() == 0) {
			return Integer.MIN_VALUE;
		}
		return Integer.parseInt(text.trim());
	}

}
