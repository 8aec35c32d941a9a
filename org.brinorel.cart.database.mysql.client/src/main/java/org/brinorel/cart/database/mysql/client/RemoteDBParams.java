package org.brinorel.cart.database.mysql.client;

/**
 * Parameter object that defines the attributes of the embedded database:
 * the schema name and the port that the embedded database uses.
 */
public class RemoteDBParams extends org.brinorel.qms.database.mysql.client.RemoteDBParams {

	@Override
	public String getSchema() {
		return "cart_app";
	}

	@Override
	public int getPort() {
		// Must equal the port Activator passes to startDatabase.
		return 3310;
	}

}
