package org.brinorel.qms.module;

import java.util.HashMap;
import java.util.Map;

import org.brinorel.qms.module.request.IModuleRequest;
import org.brinorel.qms.module.request.TopicRequest;

/**
 * Keeps one module manager a request: a {@link TopicManager} for a topic request.
 */
public class ModuleManagerFactory {

	private static ModuleManagerFactory instance;

	/**
	 * Keyed by the request, so the request's equals and hashCode decide whether two calls share
	 * one manager.
	 */
	private final Map<IModuleRequest, TopicManager> managers = new HashMap<IModuleRequest, TopicManager>();

	private ModuleManagerFactory() {
	}

	public static synchronized ModuleManagerFactory getInstance() {
		if (instance == null) {
			instance = new ModuleManagerFactory();
		}
		return instance;
	}

	/**
	 * @return the manager of the request, started on the first call
	 * @throws IllegalStateException when the module cannot be started
	 */
	public synchronized Object getModuleManager(IModuleRequest request) {
		TopicManager manager = managers.get(request);
		if (manager == null) {
			try {
				// A request that is not a TopicRequest fails this cast and is reported as a module
				// that cannot start.
				manager = new TopicManager((TopicRequest) request);
			} catch (Exception e) {
				throw new IllegalStateException("Unable to start the module " + request.getModuleId(), e); //$NON-NLS-1$
			}
			// Stored only after a successful start, so a failed start is tried again on the next
			// call.
			managers.put(request, manager);
		}
		return manager;
	}

	/**
	 * @return the manager of the request, or null when it has none
	 */
	public synchronized Object getCurrentModuleManagerFor(IModuleRequest request) {
		return managers.get(request);
	}

	public synchronized void stopModuleManager(IModuleRequest request) {
		TopicManager manager = managers.remove(request);
		if (manager != null) {
			manager.stop();
		}
	}

	/**
	 * Every manager is stopped before the map is emptied; if a stop throws, the map keeps all
	 * entries.
	 */
	public synchronized void clearManagers() {
		for (TopicManager manager : managers.values()) {
			manager.stop();
		}
		managers.clear();
	}
}
