/*
 * Base for table-column comparators. It holds a default-locale Collator, the index of the column
 * whose cell text is compared, and an upDown multiplier. Both values start at 0, so upDown must be
 * set to a nonzero value or these comparators return 0 for every pair.
 */
package com.eldano.jraven.commons.sorters;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public abstract class AbstractSorter<T> implements Comparator<T> {
	
	private final Collator collator = Collator.getInstance(Locale.getDefault());
	
	private int tblColumnIndx = 0;
	
	private int upDown = 0;
	
	protected AbstractSorter() {
		//Nothing to do here, just providing access to a common Collator
	}
	
	protected final Collator getCollator() {
		return this.collator;
	}
	
	protected final int getTableColumnIndex() {
		return tblColumnIndx;
	}
	
	public final void setTableColumnIndex(final int  colIndex) {
		this.tblColumnIndx = colIndex;
	}

	protected final int getUpDown() {
		return upDown;
	}
	
	public final void setUpDown(int upDown) {
		this.upDown = upDown;
	}
	
}
