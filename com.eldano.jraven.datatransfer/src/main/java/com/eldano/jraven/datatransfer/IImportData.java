/*
 * Read-only view of an import's cancel state and record counts.
 */
package com.eldano.jraven.datatransfer;

public interface IImportData {

  public boolean isCanceled();

  public int getImportCount();
  
  public int getCurrentCount();
}
