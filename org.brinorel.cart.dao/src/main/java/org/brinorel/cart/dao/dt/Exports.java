/*
 * Serializable bean for an export batch: number, description, location, date, subtype, a version
 * string and a set of PrevExpList entries. The constructors differ only in whether the description
 * and the set are supplied; the rest are plain accessors.
 */
package org.brinorel.cart.dao.dt;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class Exports implements Serializable {
  
  private static final long serialVersionUID = -575448846291871175L;
  private int batchId;
  private String exportDes;
  private String exportLoc;
  private Date exportDate;
  private String subType;
  private String mdsver;
  /**
   * Starts as an empty set, so a bean built by the no-arg or five-argument constructor returns a
   * usable set until a caller replaces it.
   */
  private Set<PrevExpList> prevexplists = new HashSet<PrevExpList>(0);

  public Exports() {
  }

  /**
   * Leaves exportDes null and keeps the default empty set.
   */
  public Exports(int batchId, String exportLoc, Date exportDate, String subType, String mdsver) {
    this.batchId = batchId;
    this.exportLoc = exportLoc;
    this.exportDate = exportDate;
    this.subType = subType;
    this.mdsver = mdsver;
  }
  
  public Exports(int batchId, String exportDes, String exportLoc, Date exportDate, String subType, String mdsver, 
      Set<PrevExpList> prevexplists) {
      this.batchId = batchId;
      this.exportDes = exportDes;
      this.exportLoc = exportLoc;
      this.exportDate = exportDate;
      this.subType = subType;
      this.mdsver = mdsver;
      // Keeps the caller's set itself, so a null argument makes getPrevexplists return null.
      this.prevexplists = prevexplists;
  }
      
  public int getBatchId() {
    return this.batchId;
  }
  /**
   * batchId is a primitive, so a bean never given one reads 0.
   */
  public void setBatchId(int batchId) {
    this.batchId = batchId;
  }
  
  public String getExportDes() {
    return this.exportDes;
  }
  public void setExportDes(String exportDes) {
    this.exportDes = exportDes;
  }
  
  public String getExportLoc() {
    return this.exportLoc;
  }
  public void setExportLoc(String exportLoc) {
    this.exportLoc = exportLoc;
  }
    
  public Date getExportDate() {
    return this.exportDate;
  }
  public void setExportDate(Date exportDate) {
    this.exportDate = exportDate;
  }
  
  public String getSubType() {
    return this.subType;
  }
  public void setSubType(String subType) {
    this.subType = subType;
  }
  
  public String getMdsver() {
    return this.mdsver;
  }
  public void setMdsver(String mdsver) {
    this.mdsver = mdsver;
  }
  
  public Set<PrevExpList> getPrevexplists() {
    // Returns the live set; adding to it changes this bean.
    return this.prevexplists;
  }
  public void setPrevexplists(Set<PrevExpList> prevexplists) {
    this.prevexplists = prevexplists;
  }
}
