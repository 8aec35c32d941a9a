package org.brinorel.qms.rcp.util;

/**
 * What a feature of the installed application says of itself in its <code>feature.xml</code>.
 */
public class AppFeatureInfo {

	private final String featureId;

	private final String featureVersion;

	/**
	 * The display attribute as written in feature.xml, or empty when the file has none.
	 */
	private final String displayFlag;

	public AppFeatureInfo(String featureId, String featureVersion, String displayFlag) {
		this.featureId = featureId;
		this.featureVersion = featureVersion;
		this.displayFlag = displayFlag;
	}

	public String getFeatureId() {
		return this.featureId;
	}

	public String getFeatureVersion() {
		return this.featureVersion;
	}

	/**
	 * @return "yes" when the feature's version is the one the application shows as its own
	 */
	public String getDisplayFlag() {
		return this.displayFlag;
	}
}
