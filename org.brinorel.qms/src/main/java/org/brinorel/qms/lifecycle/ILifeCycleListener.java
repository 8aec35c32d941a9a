package org.brinorel.qms.lifecycle;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Takes part in the start and the shutdown of the application: contributed to the extension point
 * <code>org.brinorel.qms.lifeCycleListener</code>.
 */
public interface ILifeCycleListener {

	/**
	 * A failure here stops LifeCycleManager from starting the listeners after this one.
	 */
	void startUp(IProgressMonitor monitor) throws LifeCycleException;

	Integer shutdown() throws LifeCycleException;
}
