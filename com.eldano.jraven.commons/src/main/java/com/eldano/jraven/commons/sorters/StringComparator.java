/*
 * Compares the selected column's text with the shared collator times upDown. Unlike the date
 * comparators, upDown 1 keeps the collator's ascending order.
 */
package com.eldano.jraven.commons.sorters;

import org.eclipse.swt.widgets.TableItem;

/**
 * Comparator to perform string sorting/comparison in a table
 * 
 *
 */
public class StringComparator extends AbstractSorter<TableItem> {
	
	public int compare(TableItem lhs, TableItem rhs) {
		String lhsValue = lhs.getText(this.getTableColumnIndex());
		String rhsValue = rhs.getText(this.getTableColumnIndex());
		return getCollator().compare(lhsValue, rhsValue) * this.getUpDown();
	}

}
