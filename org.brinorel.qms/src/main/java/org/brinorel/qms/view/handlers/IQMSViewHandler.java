package org.brinorel.qms.view.handlers;

/**
 * Runs the rules of the module that a view shows.
 */
public interface IQMSViewHandler {

	/**
	 * @return the manager of the module
	 */
	Object getModuleManager();
}
