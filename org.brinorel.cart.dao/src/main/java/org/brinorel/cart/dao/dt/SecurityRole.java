/*
 * Holds a role as an id and a description, with equality and hashing based only on the id.
 */
package org.brinorel.cart.dao.dt;

import java.io.Serializable;

import org.brinorel.qms.security.dao.ISecurityRole;

/**
 * A role that grants a user his permissions; id "7" is the System Administrator.
 */
public class SecurityRole implements ISecurityRole, Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String description;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// A role without an id equals only itself. Otherwise two SecurityRole objects are equal
		// when their ids are equal, whatever their descriptions.
		if (!(obj instanceof SecurityRole) || this.id == null) {
			return false;
		}
		return this.id.equals(((SecurityRole) obj).id);
	}

	@Override
	public int hashCode() {
		// Uses the identity hash while the id is null, which keeps it consistent with equals. The
		// hash changes once an id is set.
		return this.id == null ? System.identityHashCode(this) : this.id.hashCode();
	}
}
