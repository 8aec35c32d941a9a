package org.brinorel.qms.util;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * Writes messages to the platform log; outside a running platform they go to standard error.
 */
public class LogUtils {

	private LogUtils() {
	}

	/**
	 * Logs an error message.
	 * @param message the message
	 * @param source the plug-in id or class name that reports it
	 */
	public static void log(String message, String source) {
		log(new Status(IStatus.ERROR, source(source), message));
	}

	/**
	 * Logs an error message with its cause.
	 * @param message the message
	 * @param source the plug-in id or class name that reports it
	 * @param t the cause
	 */
	public static void log(String message, String source, Throwable t) {
		log(new Status(IStatus.ERROR, source(source), message, t));
	}

	/**
	 * Logs a message with the given severity.
	 * @param message the message
	 * @param source the plug-in id or class name that reports it
	 * @param severity one of the {@link IStatus} severities
	 */
	public static void log(String message, String source, int severity) {
		log(new Status(severity, source(source), message));
	}

	private static String source(String source) {
		// Status needs a non-empty plug-in id, so a null or empty source falls back to the
		// plug-in's own id.
		return source == null || source.length() == 0 ? "org.brinorel.qms" : source; //$NON-NLS-1$
	}

	private static void log(IStatus status) {
		// ILog.of needs a running framework. Outside one, as in plain unit tests, output goes to
		// standard error.
		if (Platform.isRunning()) {
			ILog.of(LogUtils.class).log(status);
		} else {
			System.err.println(status);
			// The stack trace is printed as well, since printing the status alone does not include
			// it.
			if (status.getException() != null) {
				status.getException().printStackTrace();
			}
		}
	}
}
