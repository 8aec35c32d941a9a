package com.eldano.jraven.commons.mds2.vut;

/**
 * A spec collections factory
 * The instance of the spec collections should be kept
 * as long as it is needed
 *
 */
public class DataSpecFactory {
  private static SpecCollections specCollections = null;

  /**
   * Provides the instance of the data specs (if needed, creates it)
   * @return   The instance of the data specs collection
   */
  public static SpecCollections getDataSpecCollections () {
    // Lazy creation is not synchronized, so two threads arriving together could each build an
    // instance.
    if (specCollections == null){
      specCollections = new SpecCollections ();
    }

    return specCollections;
  }
}
