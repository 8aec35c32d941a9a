package org.brinorel.qms.expression.engine.method;

import java.util.List;

/**
 * The result of a method call with the arguments it was called with, kept in the context by the method name.
 */
public class CachedResult {

	private Object result;

	private List<Object> arguments;

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	public List<Object> getArguments() {
		return arguments;
	}

	/**
	 * Keeps the given list itself, so later changes to that list show in the cached arguments.
	 */
	public void setArguments(List<Object> arguments) {
		this.arguments = arguments;
	}
}
