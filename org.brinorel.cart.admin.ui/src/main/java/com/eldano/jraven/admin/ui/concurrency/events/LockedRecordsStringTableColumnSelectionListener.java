/*
 * Column sort listener that orders rows by comparing the clicked column's cell text with a
 * StringComparator; the direction and the column come from the base class.
 */
package com.eldano.jraven.admin.ui.concurrency.events;

import com.eldano.jraven.commons.sorters.AbstractSorter;
import com.eldano.jraven.commons.sorters.StringComparator;

public class LockedRecordsStringTableColumnSelectionListener extends
		AbstractLockedRecordsTableColumnSelectionListener {

	public LockedRecordsStringTableColumnSelectionListener() {
		super();

		this.setComparator(
			(AbstractSorter) new StringComparator()
		);
	}

}
