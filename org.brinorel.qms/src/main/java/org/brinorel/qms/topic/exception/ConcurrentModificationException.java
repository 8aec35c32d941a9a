package org.brinorel.qms.topic.exception;

/**
 * A topic could not be saved because another user changed its record.
 */
public class ConcurrentModificationException extends TopicException {

	private static final long serialVersionUID = 1L;

	/**
	 * Not java.util's unchecked exception of that name; this one is a checked TopicException.
	 */
	public ConcurrentModificationException(String message) {
		super(message);
	}

	public ConcurrentModificationException(Throwable cause) {
		super(cause);
	}
}
