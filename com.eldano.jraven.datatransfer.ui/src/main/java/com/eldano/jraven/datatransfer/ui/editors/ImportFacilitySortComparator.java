package com.eldano.jraven.datatransfer.ui.editors;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.widgets.TableItem;

/**
 * <p>Sorting for the TableViewer</p>
 * 
 *
 */
public class ImportFacilitySortComparator implements Comparator<TableItem> {
	
	// our default sorter
	private final Collator collator = Collator.getInstance(Locale.getDefault());
	
	// the column we're sorting by (depends on the column we clicked)
	private int colIndex  = 0;
	
	// the direction of the sort
	private int updown = 1;
	

	public int compare(TableItem lhs, TableItem rhs) {
		
		String lhsValue = StringUtils.stripToEmpty(lhs.getText(this.colIndex));
		String rhsValue = StringUtils.stripToEmpty(rhs.getText(this.colIndex));
		// Blank or whitespace-only cells compare as empty, so they sort first in ascending order.
		// Multiplying by updown flips the order: 1 is ascending and -1 is descending.
		return collator.compare(lhsValue, rhsValue) * updown;
		}


	/**
	 * This must be a valid column of every compared item, since getText is called with it for both
	 * sides.
	 */
	public void setColIndex(int colIndex) {
		this.colIndex = colIndex;
	}


	public void setUpdown(int updown) {
		this.updown = updown;
	}
}
