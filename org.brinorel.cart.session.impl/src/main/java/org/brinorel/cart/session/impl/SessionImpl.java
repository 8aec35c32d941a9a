/*
 * Keeps session attributes in a private map, with every access synchronized on the instance.
 * Invalidating clears the attributes but leaves the session usable.
 */
package org.brinorel.cart.session.impl;

import java.util.HashMap;
import java.util.Map;

import org.brinorel.qms.session.ISession;

/**
 * The CART session: its attributes in a map.
 */
public class SessionImpl implements ISession {

	/**
	 * HashMap allows a null name and null values, so getAttribute returns null both for a missing
	 * name and for a name stored with null.
	 */
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	public synchronized Object getAttribute(String name) {
		return attributes.get(name);
	}

	public synchronized void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	public synchronized void removeAttribute(String name) {
		attributes.remove(name);
	}

	public synchronized void invalidate() {
		attributes.clear();
	}
}
