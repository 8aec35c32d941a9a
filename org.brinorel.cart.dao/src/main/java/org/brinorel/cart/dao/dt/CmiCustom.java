/*
 * Wraps an id and a byte array, with String accessors that convert the bytes to and from text as
 * UTF-8.
 */
package org.brinorel.cart.dao.dt;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

public class CmiCustom implements Serializable {

  private static final long serialVersionUID = 6034341767542624704L;
  private String id;
  private byte[] cmiSet;
  
  public CmiCustom() {
      
  }
  
  public CmiCustom(String id, byte[] cmi) {
    super();
    this.id = id;
    this.cmiSet = cmi;
  }
  
  public String getId() {
    return id;
  }
  public void setId(String id) {
    this.id = id;
  }
  
  public byte[] getCmiSet() {
    // Returns the stored array itself, so changes the caller makes show through.
    return cmiSet;
  }
  
  public String getCmiSetAsString() {
  	// Throws NullPointerException when no bytes are set.
  	return new String(cmiSet, StandardCharsets.UTF_8);
  }
  
  public void setCmiSet(byte[] cmi) {
    this.cmiSet = cmi;
  }
  
  public void setCmiSet(String cmi) {
  	// Every Java platform must support UTF-8, so the catch is not expected to run; a null argument
  	// throws NullPointerException.
  	try {
			this.cmiSet = cmi.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
  }
  
}
