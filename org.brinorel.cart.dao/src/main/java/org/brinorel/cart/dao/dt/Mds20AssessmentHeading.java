/*
 * Serializable bean holding an int id, an nhSbInd string, aa8a and aa8b strings and a description,
 * filled through constructors or setters.
 */
package org.brinorel.cart.dao.dt;

import java.io.Serializable;

public class Mds20AssessmentHeading implements Serializable {
  
  private static final long serialVersionUID = 5940979963006992556L;
  private int id;
  private String nhSbInd;
  private String aa8a;
  private String aa8b;
  private String description;
  
  /**
   * The int id reads 0 until set.
   */
  public Mds20AssessmentHeading() {
    super();
  }
  
  /**
   * Leaves aa8b and description null.
   */
  public Mds20AssessmentHeading(int id, String nhSbInd, String aa8a) {
    super();
    this.id = id;
    this.nhSbInd = nhSbInd;
    this.aa8a = aa8a;
  }
  
  public Mds20AssessmentHeading(int id, String nhSbInd, String aa8a, String aa8b, String description) {
    super();
    this.id = id;
    this.nhSbInd = nhSbInd;
    this.aa8a = aa8a;
    this.aa8b = aa8b;
    this.description = description;
  }

  public int getId() {
    return id;
  }
  public void setId(int id) {
    this.id = id;
  }

  public String getNhSbInd() {
    return nhSbInd;
  }
  public void setNhSbInd(String nhSbInd) {
    this.nhSbInd = nhSbInd;
  }

  public String getAa8a() {
    return aa8a;
  }
  public void setAa8a(String aa8a) {
    this.aa8a = aa8a;
  }

  public String getAa8b() {
    return aa8b;
  }
  public void setAa8b(String aa8b) {
    this.aa8b = aa8b;
  }

  public String getDescription() {
    return description;
  }
  public void setDescription(String description) {
    this.description = description;
  }

}
