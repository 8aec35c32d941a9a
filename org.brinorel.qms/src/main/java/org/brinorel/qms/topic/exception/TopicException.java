package org.brinorel.qms.topic.exception;

/**
 * A topic could not be mapped to or from its record, or saved.
 */
public class TopicException extends Exception {

	private static final long serialVersionUID = 1L;

	public TopicException(String message) {
		super(message);
	}

	/**
	 * With only a cause, the message is the cause's toString.
	 */
	public TopicException(Throwable cause) {
		super(cause);
	}
}
