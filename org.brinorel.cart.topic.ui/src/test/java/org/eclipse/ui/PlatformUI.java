package org.eclipse.ui;

/**
 * The workbench's entry point as the tests of the assessment screens give it: the workbench a test makes running,
 * through which the screens reach the active window, its shell and its page. It stands in, on the test class path,
 * for the class of the platform that only a started workbench serves.
 */
public final class PlatformUI {

	public static final String PLUGIN_ID = "org.eclipse.ui"; //$NON-NLS-1$

	/**
	 * Static, so a workbench set by one test stays visible to every later test in the same JVM
	 * until it is set back to null.
	 */
	private static IWorkbench workbench;

	private PlatformUI() {
	}

	/**
	 * @param running the workbench the screens find, or null when none runs
	 */
	public static void setWorkbench(IWorkbench running) {
		workbench = running;
	}

	/**
	 * Throws instead of returning null; code that must tolerate a missing workbench calls
	 * isWorkbenchRunning first.
	 */
	public static IWorkbench getWorkbench() {
		if (workbench == null) {
			throw new IllegalStateException("Workbench has not been created yet."); //$NON-NLS-1$
		}
		return workbench;
	}

	public static boolean isWorkbenchRunning() {
		return workbench != null;
	}
}
