/*
 * Column sort listener whose comparator reads cells as date strings in the MM/dd/yyyy hh:mm:ss a
 * pattern, with its second constructor argument set to false.
 */
package com.eldano.jraven.admin.ui.concurrency.events;

import com.eldano.jraven.commons.sorters.AbstractSorter;
import com.eldano.jraven.commons.sorters.DateAsStringComparator;

public class LockedRecordsDisplayDateStringTableColumnSelectionListener extends
		AbstractLockedRecordsTableColumnSelectionListener {

	public LockedRecordsDisplayDateStringTableColumnSelectionListener() {
		super();

		this.setComparator(
			(AbstractSorter) new DateAsStringComparator("MM/dd/yyyy hh:mm:ss a", false)
		);
	}

}
