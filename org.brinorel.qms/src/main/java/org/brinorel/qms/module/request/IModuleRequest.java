package org.brinorel.qms.module.request;

/**
 * A request to run a module, such as a topic; the module manager factory makes one manager a request.
 */
public interface IModuleRequest {

	/**
	 * @return the id of the module, such as the topic's name
	 */
	String getModuleId();
}
