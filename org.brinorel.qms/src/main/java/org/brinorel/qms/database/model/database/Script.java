package org.brinorel.qms.database.model.database;

/**
 * A file of SQL statements or of rows, named by its URL.
 */
public class Script {

	/**
	 * When made by DatabaseModelUtils, an absolute URL already resolved against the model file.
	 */
	private final String location;

	public Script(String location) {
		this.location = location;
	}

	/**
	 * @return the URL of the file
	 */
	public String getLocation() {
		return location;
	}
}
