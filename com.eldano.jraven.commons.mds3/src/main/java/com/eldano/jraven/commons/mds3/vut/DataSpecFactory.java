package com.eldano.jraven.commons.mds3.vut;

/**
 * Data Specification Factory.
 *
 */
public class DataSpecFactory {

	private static SpecCollections mds3SpecCollections = null;

	/**
	 * Accesses the shared SpecCollections instance.
	 * @return the SpecCollections.
	 */
	public static SpecCollections getDataSpecCollections() {
		// Lazy creation is unsynchronised, so two threads calling at once could each build a
		// SpecCollections; the loaded flag in that class is static, so both share one load state.
		if (mds3SpecCollections == null) {
			mds3SpecCollections = new SpecCollections();
		}
		return mds3SpecCollections;
	}
}
