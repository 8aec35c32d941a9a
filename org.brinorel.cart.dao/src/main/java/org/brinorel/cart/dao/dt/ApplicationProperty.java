package org.brinorel.cart.dao.dt;

import java.io.Serializable;

/**
 * A property of the database, such as its VERSION (read only).
 */
public class ApplicationProperty implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	/**
	 * The value is kept as plain text; nothing here parses or checks it.
	 */
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
