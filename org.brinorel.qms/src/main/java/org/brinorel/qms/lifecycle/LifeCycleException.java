package org.brinorel.qms.lifecycle;

import org.brinorel.qms.exception.QMSException;

/**
 * A failure while the application starts or shuts down.
 */
public class LifeCycleException extends QMSException {

	private static final long serialVersionUID = 1L;

	public LifeCycleException(String message) {
		super(message);
	}

	/**
	 * LifeCycleManager logs these on shutdown and throws the first one again at the end.
	 */
	public LifeCycleException(String message, Throwable cause) {
		super(message, cause);
	}
}
