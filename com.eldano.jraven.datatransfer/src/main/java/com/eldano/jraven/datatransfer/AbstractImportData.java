/*
 * Holds an import's progress counters and cancel flag in protected fields, which subclasses update
 * and the getters report.
 */
package com.eldano.jraven.datatransfer;

public abstract class AbstractImportData implements IImportData {
  protected int currentCount = 0;
  protected int importCount = 0;
  protected boolean isCanceled = false;

  public int getCurrentCount() {
    return currentCount;
  }

  public int getImportCount() {

    return importCount;
  }

  public boolean isCanceled() {

    return isCanceled;
  }

}
