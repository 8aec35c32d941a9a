package com.eldano.jraven.dao.dt;

import java.io.Serializable;

/**
 * A facility row kept in PROVIDER_HISTORY when the facility was changed or deleted.
 */
public class ProviderHistory implements Serializable {

	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
