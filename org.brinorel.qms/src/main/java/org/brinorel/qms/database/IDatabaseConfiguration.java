package org.brinorel.qms.database;

/**
 * Where a database is and how to log in to it.
 */
public interface IDatabaseConfiguration {

	String getSchema();

	String getHost();

	int getPort();

	String getUser();

	/**
	 * When this is empty, the backup leaves the password option out.
	 */
	String getPassword();
}
