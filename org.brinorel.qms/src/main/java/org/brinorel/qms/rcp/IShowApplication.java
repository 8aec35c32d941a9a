package org.brinorel.qms.rcp;

/**
 * Shows the application once its workbench window is open: contributed by the application's plug-in to the
 * extension point <code>org.brinorel.qms.showApplication</code>.
 */
public interface IShowApplication {

	/**
	 * Called once for each workbench window, after it has opened.
	 */
	void showApplication();
}
