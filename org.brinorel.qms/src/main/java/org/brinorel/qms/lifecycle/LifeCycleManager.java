package org.brinorel.qms.lifecycle;

import java.util.ArrayList;
import java.util.List;

import org.brinorel.qms.util.LogUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;

/**
 * Starts and shuts down the {@link ILifeCycleListener}s contributed to <code>org.brinorel.qms.lifeCycleListener</code>.
 */
public class LifeCycleManager {

	private static final String EXTENSION_POINT = "org.brinorel.qms.lifeCycleListener"; //$NON-NLS-1$

	private static LifeCycleManager instance;

	private List<ILifeCycleListener> listeners;

	private LifeCycleManager() {
	}

	/**
	 * Synchronized so that concurrent callers all get the same single instance.
	 */
	public static synchronized LifeCycleManager newInstance() {
		if (instance == null) {
			instance = new LifeCycleManager();
		}
		return instance;
	}

	/**
	 * Starts every listener in turn; the first failure stops the start.
	 */
	public void startUp(IProgressMonitor monitor) throws LifeCycleException {
		for (ILifeCycleListener listener : getListeners()) {
			listener.startUp(monitor);
		}
	}

	/**
	 * Shuts every listener down, each even when another fails; the first failure is thrown at the end.
	 */
	public void shutdown() throws LifeCycleException {
		LifeCycleException failure = null;
		for (ILifeCycleListener listener : getListeners()) {
			try {
				listener.shutdown();
			} catch (LifeCycleException e) {
				LogUtils.log(e.getMessage(), getClass().getName(), e);
				// Only the first failure is kept to be thrown; later ones are just logged.
				failure = failure == null ? e : failure;
			}
		}
		if (failure != null) {
			throw failure;
		}
	}

	/**
	 * Built once on first use and cached, so start-up and shutdown see the same instances in the
	 * same order. A contribution that can't be created is logged and left out rather than stopping
	 * the rest.
	 */
	private synchronized List<ILifeCycleListener> getListeners() {
		if (this.listeners == null) {
			this.listeners = new ArrayList<ILifeCycleListener>();
			for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT)) {
				try {
					this.listeners.add((ILifeCycleListener) element.createExecutableExtension("class")); //$NON-NLS-1$
				} catch (CoreException e) {
					LogUtils.log("Unable to create a life cycle listener.", getClass().getName(), e); //$NON-NLS-1$
				}
			}
		}
		return this.listeners;
	}
}
