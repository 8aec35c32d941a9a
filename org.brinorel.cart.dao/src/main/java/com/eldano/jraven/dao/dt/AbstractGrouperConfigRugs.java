/*
 * Empty abstract base with only a public no-argument constructor; it holds no state.
 */
package com.eldano.jraven.dao.dt;

public abstract class AbstractGrouperConfigRugs {

	public AbstractGrouperConfigRugs() {
	}

}
