package org.brinorel.cart.database.mysql.client;

import org.brinorel.qms.database.IDatabaseConfiguration;
import org.brinorel.qms.util.PropertiesUtil;

/**
 * Where the CART database is: the schema and port of {@link RemoteDBParams} on this machine. A client of a server
 * run elsewhere names that server in the settings DATABASE_HOST and DATABASE_PORT.
 */
public class RemoteDBConfiguration implements IDatabaseConfiguration {

	private final RemoteDBParams params = new RemoteDBParams();

	public String getSchema() {
		return params.getSchema();
	}

	public String getHost() {
		// A DATABASE_HOST setting overrides the host from RemoteDBParams.
		return PropertiesUtil.getProperty("DATABASE_HOST", params.getHost());
	}

	public int getPort() {
		// DATABASE_PORT must hold a plain integer; any other text makes parseInt throw
		// NumberFormatException.
		return Integer.parseInt(PropertiesUtil.getProperty("DATABASE_PORT", Integer.toString(params.getPort())));
	}

	public String getUser() {
		return params.getUser();
	}

	public String getPassword() {
		return params.getPassword();
	}
}
