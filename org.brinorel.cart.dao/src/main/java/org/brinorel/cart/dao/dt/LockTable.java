/*
 * Records one lock as the user, the table name, the record key and when the lock was taken.
 * compareTo orders locks so that locks on the same record sit together, and equality depends only
 * on the id.
 */
package org.brinorel.cart.dao.dt;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang.builder.CompareToBuilder;

/**
 * A lock a user holds on one record: the table ("provider", "patient", "topic", "users", "assessment") and the record's key.
 */
public class LockTable implements Comparable<LockTable>, Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String userId;

	private String tableName;

	private String tableKey;

	private Date lockDate;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getTableKey() {
		return tableKey;
	}

	public void setTableKey(String tableKey) {
		this.tableKey = tableKey;
	}

	public Date getLockDate() {
		return lockDate;
	}

	public void setLockDate(Date lockDate) {
		this.lockDate = lockDate;
	}

	/**
	 * Orders by tableName, tableKey, userId, lockDate and then id, with a null before any non-null
	 * value. For example, two locks on the same table name and key held by the same user sort with
	 * the earlier lockDate first.
	 */
	public int compareTo(LockTable rhs) {
		return new CompareToBuilder().append(this.tableName, rhs.tableName).append(this.tableKey, rhs.tableKey).append(this.userId, rhs.userId).append(this.lockDate, rhs.lockDate).append(this.id, rhs.id).toComparison();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// An instance without an id equals only itself, so two unsaved locks are never equal even
		// when every other field matches.
		if (!(obj instanceof LockTable) || this.id == null) {
			return false;
		}
		return this.id.equals(((LockTable) obj).id);
	}

	@Override
	public int hashCode() {
		// Agrees with equals: it uses the identity hash until an id is set. The hash therefore
		// changes when the id is assigned, and an instance added to a HashSet before that can no
		// longer be found by lookup.
		return this.id == null ? System.identityHashCode(this) : this.id.hashCode();
	}
}
