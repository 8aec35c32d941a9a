package org.brinorel.qms.database.model.database;

import java.util.ArrayList;
import java.util.List;

/**
 * The model of one application's database: how to create it and how to upgrade it.
 */
public class Database {

	private final String perspective;

	private final InitializationOrUpgrade initializationOrUpgrade;

	private final List<Upgrade> upgrade = new ArrayList<Upgrade>();

	public Database(String perspective, InitializationOrUpgrade initializationOrUpgrade) {
		this.perspective = perspective;
		this.initializationOrUpgrade = initializationOrUpgrade;
	}

	/**
	 * @return the id of the perspective whose database this is
	 */
	public String getPerspective() {
		return perspective;
	}

	public InitializationOrUpgrade getInitializationOrUpgrade() {
		return initializationOrUpgrade;
	}

	/**
	 * @return the upgrades, oldest first
	 */
	public List<Upgrade> getUpgrade() {
		return upgrade;
	}
}
