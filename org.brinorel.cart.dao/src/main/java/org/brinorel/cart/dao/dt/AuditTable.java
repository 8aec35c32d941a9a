/*
 * Holds one audit row: which table and key changed, who changed it, when, and the event. compareTo
 * sorts rows by date with text tie-breaks, while equals compares all five audit fields through the
 * Commons Lang builders.
 */
package org.brinorel.cart.dao.dt;

import java.sql.Timestamp;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class AuditTable implements Comparable<AuditTable> {

  private String id;

  private String atTable;

  private String atTableKey;

  private String atUpdatedUser;

  private Timestamp atUpdatedDate;

  private String atEvent;

  public String getId( ) {
    return this.id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getAtTable( ) {
    return this.atTable;
  }

  public void setAtTable(String atTable) {
    this.atTable = atTable;
  }

  public String getAtTableKey( ) {
    return this.atTableKey;
  }

  public void setAtTableKey(String atTableKey) {
    this.atTableKey = atTableKey;
  }

  public String getAtUpdatedUser( ) {
    return this.atUpdatedUser;
  }

  public void setAtUpdatedUser(String atUpdatedUser) {
    this.atUpdatedUser = atUpdatedUser;
  }

  public Timestamp getAtUpdatedDate( ) {
    return this.atUpdatedDate;
  }

  public void setAtUpdatedDate(Timestamp atUpdatedDate) {
    this.atUpdatedDate = atUpdatedDate;
  }

  public String getAtEvent( ) {
    return this.atEvent;
  }

  public void setAtEvent(String atEvent) {
    this.atEvent = atEvent;
  }

  /* (non-Javadoc)
   * @see java.lang.Comparable#compareTo(java.lang.Object)
   */
  @Override
  public int compareTo(AuditTable rhs) {
    // Orders by update date, then table key, user and table name, the text ignoring case. A key is
    // used only when both sides have it non-null, otherwise it is skipped. Example: equal dates
    // with keys "k1" and "K2" give a negative result from the key step.
    if (this == rhs)
      return 0;
    int result = 0;
    if (this.atUpdatedDate != null && rhs.atUpdatedDate != null) {
      result = this.atUpdatedDate.compareTo(rhs.atUpdatedDate);
      if (result != 0)
        return result;
    }
    if (this.atTableKey != null && rhs.atTableKey != null) {
      result = this.atTableKey.compareToIgnoreCase(rhs.atTableKey);
      if (result != 0)
        return result;
    }
    if (this.atUpdatedUser != null && rhs.atUpdatedUser != null) {
      result = this.atUpdatedUser.compareToIgnoreCase(rhs.atUpdatedUser);
      if (result != 0)
        return result;
    }
    if (this.atTable != null && rhs.atTable != null) {
      result = this.atTable.compareToIgnoreCase(rhs.atTable);
      if (result != 0)
        return result;
    }
    // Reached only when every usable key matched or was skipped, so result is 0 here. atEvent
    // never takes part, so rows that differ only in event compare as 0.
    return result;
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == null)
      return false;
    if (obj == this)
      return true;
    if (obj.getClass() != getClass())
      return false;
    AuditTable rhs = (AuditTable) obj;
    // Unlike compareTo, text here is matched exactly, so tables "Orders" and "ORDERS" compare as 0
    // but are not equal.
    return new EqualsBuilder().append(this.atEvent, rhs.atEvent).append(this.atTable, rhs.atTable).append(
      this.atTableKey,
      rhs.atTableKey).append(this.atUpdatedUser, rhs.atUpdatedUser).append(this.atUpdatedDate, rhs.atUpdatedDate).isEquals();
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    // atEvent is left out, so rows that differ only in event share a hash, and equals still tells
    // them apart.
    return new HashCodeBuilder(3, 1553).append(this.atTable).append(this.atUpdatedDate).append(this.atTableKey).append(
      this.atUpdatedUser).append(this.atTable).toHashCode();
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return new ToStringBuilder(this).append("atTable", this.atTable).append("atEvent", this.atEvent).append(
      "atTableKey",
      this.atTableKey).append("atUpdatedDate", this.atUpdatedDate).append("atUpdatedUser", this.atUpdatedUser).toString();
  }
}
