package com.eldano.jraven.dao.dt;

import java.io.Serializable;

/**
 * A user row kept in USERS_HISTORY when the user was changed or deleted; its id is the user's login.
 */
public class UserHistory implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds the login as given; nothing here checks that it is non-null or unique.
	 */
	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
