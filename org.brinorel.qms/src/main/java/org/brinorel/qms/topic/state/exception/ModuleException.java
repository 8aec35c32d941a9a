package org.brinorel.qms.topic.state.exception;

/**
 * A module could not run the rules of its topic.
 */
public class ModuleException extends Exception {

	private static final long serialVersionUID = 1L;

	public ModuleException(String message) {
		super(message);
	}

	/**
	 * With only a cause, the message is the cause's toString, or null for no cause.
	 */
	public ModuleException(Throwable cause) {
		super(cause);
	}

	public ModuleException(String message, Throwable cause) {
		super(message, cause);
	}
}
