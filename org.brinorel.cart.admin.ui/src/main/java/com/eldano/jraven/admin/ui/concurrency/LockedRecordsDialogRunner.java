/*
 * Opens the locked records dialog from a Runnable, parented on the given shell or on the
 * workbench's active shell.
 */
package com.eldano.jraven.admin.ui.concurrency;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Launches the locked records dialog.
 */
public class LockedRecordsDialogRunner implements Runnable {

	private Shell shell = null;

	public LockedRecordsDialogRunner(Shell shell) {
		this.shell = shell;
	}

	@Override
	public void run() {
		// A null shell falls back to the active shell of the workbench display at run time.
		LockedRecordsDialog lrd = new LockedRecordsDialog(this.shell == null ? PlatformUI.getWorkbench().getDisplay().getActiveShell() : this.shell);
		lrd.open();
	}
}
