/*
 * Checked exception that only wraps an underlying throwable as its cause.
 */
package com.eldano.jraven.topic.state;

public class StateEngineException extends Exception {

	private static final long serialVersionUID = 8059504819168052095L;

	public StateEngineException(Throwable culprit) {
		super(culprit);
	}

}
