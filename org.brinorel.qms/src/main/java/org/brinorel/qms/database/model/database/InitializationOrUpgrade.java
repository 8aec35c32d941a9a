package org.brinorel.qms.database.model.database;

import java.util.ArrayList;
import java.util.List;

/**
 * What makes a new database of the current version: the scripts that create its structure and the rows it starts
 * with.
 */
public class InitializationOrUpgrade {

	private final String currentAppVersion;

	/**
	 * The model loader fills this list after construction, in file order.
	 */
	private final List<Script> script = new ArrayList<Script>();

	/**
	 * Filled the same way; these files hold rows, not SQL statements.
	 */
	private final List<Script> data = new ArrayList<Script>();

	public InitializationOrUpgrade(String currentAppVersion) {
		this.currentAppVersion = currentAppVersion;
	}

	/**
	 * @return the version of the structure the scripts create
	 */
	public String getCurrentAppVersion() {
		return currentAppVersion;
	}

	/**
	 * @return the SQL scripts, in the order they run
	 */
	public List<Script> getScript() {
		// This is the list itself, filled in place by the loader.
		return script;
	}

	/**
	 * @return the files of rows, inserted after the scripts ran
	 */
	public List<Script> getData() {
		return data;
	}
}
