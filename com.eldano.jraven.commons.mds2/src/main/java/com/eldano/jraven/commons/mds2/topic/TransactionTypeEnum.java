/*
 * Models the transaction types coded under item AT2, each constant pairing an item id, a coded
 * value and a display description, and getByItemIdAndItemValue maps a raw id and value back to its
 * constant.
 */
package com.eldano.jraven.commons.mds2.topic;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum TransactionTypeEnum {
  AT2_TRANSACTION_TYPE_CORRECTION ("AT2", "1", "1. Modify existing record"),
  AT2_TRANSACTION_TYPE_INACTIVATION ("AT2", "2", "2. INACTIVE record in error");
  
  /**
   * Lookup scans only this array, so any new constant must also be added here.
   */
  private static final TransactionTypeEnum[] LITERALS_ARRAY = {AT2_TRANSACTION_TYPE_CORRECTION, 
      AT2_TRANSACTION_TYPE_INACTIVATION};
  
  public static final List<TransactionTypeEnum> LITERALS = Collections.unmodifiableList (Arrays.asList (LITERALS_ARRAY));
  
  private String itemId;
  private String itemValue;
  private String itemDescription;
  
  TransactionTypeEnum (String itemId, String itemValue, String itemDescription) {
    this.itemId = itemId;
    this.itemValue = itemValue;
    this.itemDescription = itemDescription;
  }
  
  public static TransactionTypeEnum getByItemIdAndItemValue (String itemId, String itemValue) {
    TransactionTypeEnum result = null;
    
    for (int i=0; i<LITERALS_ARRAY.length; i++) {
      // The id matches ignoring case but the value must match exactly, so ("at2", "2") gives
      // INACTIVATION while ("AT2", "3") or a null argument matches nothing.
      if (LITERALS_ARRAY[i].itemId.equalsIgnoreCase (itemId) && LITERALS_ARRAY[i].itemValue.equals (itemValue)) {
        result = LITERALS_ARRAY [i];
        break;
      }
    }
    
    // Null when no constant matched.
    return result;
  }
  
  /**
   * @return the itemId
   */
  public String getItemId () {
    return itemId;
  }

  /**
   * @return the itemValue
   */
  public String getItemValue () {
    return itemValue;
  }

  /**
   * @return the itemDescription
   */
  public String getItemDescription () {
    return itemDescription;
  }
}
