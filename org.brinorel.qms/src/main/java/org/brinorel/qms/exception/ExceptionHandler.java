package org.brinorel.qms.exception;

import org.brinorel.qms.util.LogUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Logs an exception and, when asked, shows it to the user.
 */
public class ExceptionHandler {

	private ExceptionHandler() {
	}

	/**
	 * Handles the exception under the framework's id.
	 * @param t the exception
	 * @param display whether the user is shown the error
	 */
	public static void handleException(Throwable t, boolean display) {
		handleException(t, "org.brinorel.qms", display); //$NON-NLS-1$
	}

	/**
	 * Logs the exception under the given source and, when asked and a display exists, opens an error dialog.
	 * @param t the exception
	 * @param source the plug-in id or class name that reports it
	 * @param display whether the user is shown the error
	 */
	public static void handleException(final Throwable t, String source, boolean display) {
		// Falls back to toString, so the log and the dialog never get a null message.
		final String message = t.getMessage() != null ? t.getMessage() : t.toString();
		LogUtils.log(message, source, t);
		// Uses the current thread's display, else the workbench's when it runs; with neither, or
		// when not asked, no dialog opens.
		final Display current = !display ? null : Display.getCurrent() != null ? Display.getCurrent()
				: PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getDisplay() : null;
		if (current != null && !current.isDisposed()) {
			// syncExec makes the caller wait until the user closes the dialog.
			current.syncExec(() -> MessageDialog.openError(current.getActiveShell(), "Error", message)); //$NON-NLS-1$
		}
	}
}
