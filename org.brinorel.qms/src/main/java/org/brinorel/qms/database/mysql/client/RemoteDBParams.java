package org.brinorel.qms.database.mysql.client;

/**
 * The attributes of a MySQL-family database server that an application uses: its schema and port, and the account
 * the program logs in with (root without password, as the embedded server is set up).
 */
public abstract class RemoteDBParams {

	/**
	 * The schema that holds the application's data.
	 */
	public abstract String getSchema();

	public abstract int getPort();

	public String getHost() {
		// The server runs on this machine.
		return "localhost"; //$NON-NLS-1$
	}

	public String getUser() {
		return "root"; //$NON-NLS-1$
	}

	public String getPassword() {
		// Empty, so the backup leaves the password option out.
		return ""; //$NON-NLS-1$
	}
}
