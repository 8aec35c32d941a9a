package org.brinorel.qms.session;

/**
 * The attributes that one application (perspective) keeps while it runs: the logged-in user, the modes and the
 * state that the parts hand to each other.
 */
public interface ISession {

	Object getAttribute(String name);

	void setAttribute(String name, Object value);

	void removeAttribute(String name);

	/**
	 * Drops every attribute.
	 */
	void invalidate();
}
