/*
 * Disposes the given shell when a Close event reaches this listener, skipping a shell that is null
 * or already disposed; other event types are ignored.
 */
package com.eldano.jraven.admin.ui.concurrency.events;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class LockedRecordsDialogCloseListener implements Listener {
	private Shell shell = null;

	public LockedRecordsDialogCloseListener(Shell shell) {
		this.shell = shell;
	}

	@Override
	public void handleEvent(Event event) {
		switch(event.type) {
			case SWT.Close:
				if(shell != null && !shell.isDisposed()) {
					shell.dispose();
				}
				break;
		}
	}
}
