/*
 * Holds one group name under a set name, as three plain String fields with no ordering or equality
 * of their own.
 */
package org.brinorel.cart.dao.dt;

import java.io.Serializable;

/**
 * One group of a grouper (CMI) set.
 */
public class GrouperSet implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String setName;

	private String grp;

	public GrouperSet() {
	}

	/**
	 * Sets all three fields at once. The no-argument constructor leaves them null until the
	 * setters fill them.
	 */
	public GrouperSet(String id, String setName, String grp) {
		this.id = id;
		this.setName = setName;
		this.grp = grp;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSetName() {
		return setName;
	}

	public void setSetName(String setName) {
		this.setName = setName;
	}

	public String getGrp() {
		return grp;
	}

	public void setGrp(String grp) {
		this.grp = grp;
	}
}
