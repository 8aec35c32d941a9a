/*
 * Reloads the locked-records table through LockedRecordsTableLoader when a Selection event
 * arrives. Any failure is passed to ExceptionHandler with this listener's class name and the flag
 * true.
 */
package com.eldano.jraven.admin.ui.concurrency.events;

import com.eldano.jraven.admin.ui.concurrency.LockedRecordsTableLoader;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.brinorel.qms.exception.ExceptionHandler;

public class LockedRecordsRefreshButtonSelectionListener implements Listener {
	private Table tblLockedRecords = null;

	public LockedRecordsRefreshButtonSelectionListener(Table lockedRecordsTbl) {
		this.tblLockedRecords = lockedRecordsTbl;
	}

	@Override
	public void handleEvent(Event event) {
		switch(event.type) {
			case SWT.Selection:
				try {
					// A new loader is created for each click, so nothing is kept between
					// refreshes.
					LockedRecordsTableLoader lrtl = new LockedRecordsTableLoader();
					lrtl.loadLockedRecords(tblLockedRecords);
				}
				catch(Exception e) {
					ExceptionHandler.handleException(e, this.getClass().getName(), true);
				}
				break;
		}
	}
}
