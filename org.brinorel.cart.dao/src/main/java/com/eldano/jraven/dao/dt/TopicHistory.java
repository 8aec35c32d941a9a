package com.eldano.jraven.dao.dt;

import java.io.Serializable;

/**
 * An assessment row kept in TOPIC_HISTORY when the assessment was changed or deleted.
 */
public class TopicHistory implements Serializable {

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
