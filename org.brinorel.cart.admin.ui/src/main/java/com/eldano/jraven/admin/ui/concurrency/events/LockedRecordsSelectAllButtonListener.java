/*
 * Checks every row of the locked-records table on a Selection event, so a following unlock acts on
 * all rows. It only checks rows, never unchecks them, and ignores other event types.
 */
package com.eldano.jraven.admin.ui.concurrency.events;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;

public class LockedRecordsSelectAllButtonListener implements Listener {
	private Table tblLockedRecords = null;

	public LockedRecordsSelectAllButtonListener(Table lockedRecordsTbl) {
		this.tblLockedRecords = lockedRecordsTbl;
	}

	@Override
	public void handleEvent(Event event) {
		switch(event.type) {
			case SWT.Selection:
				int tblItemCnt = tblLockedRecords.getItemCount();
				for(int i = 0; i < tblItemCnt; i++) {
					tblLockedRecords.getItem(i).setChecked(true);
				}
				break;
		}
	}
}
