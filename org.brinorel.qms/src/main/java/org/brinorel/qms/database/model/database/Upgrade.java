package org.brinorel.qms.database.model.database;

import java.util.ArrayList;
import java.util.List;

/**
 * The scripts that bring a database to one version from the one before.
 */
public class Upgrade {

	/**
	 * The version this upgrade brings the database to, as written in the model.
	 */
	private final String version;

	/**
	 * The model loader fills this list in file order.
	 */
	private final List<Script> upgradeFile = new ArrayList<Script>();

	public Upgrade(String version) {
		this.version = version;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * @return the scripts, in the order they run
	 */
	public List<Script> getUpgradeFile() {
		return upgradeFile;
	}
}
