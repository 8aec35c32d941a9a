package org.brinorel.cart.database.mysql.client;

import java.sql.Connection;

import org.apache.commons.lang.NullArgumentException;
import org.brinorel.qms.database.DatabaseInitializationException;
import org.brinorel.qms.database.util.XmlDatabaseInitializer;
import org.osgi.framework.Bundle;

/**
 * Initializer class that is called when the MySQL database must be initialized to a known state.
 * This class uses an XmlDatabaseInitializer to initialize the database with the necessary SQL commands.
 */
public class RemoteDBInitializer {

	/**
	 * Both arguments are required. Any failure from the XML initializer, even an Error, is wrapped
	 * so callers handle one exception type.
	 */
	public void initialize(Connection con, Bundle bundle) throws DatabaseInitializationException {
		if (con == null) {
			throw new NullArgumentException("con");
		} else if (bundle == null) {
			throw new NullArgumentException("bundle");
		}
		try {
			// The perspective id picks which database model the initializer loads.
			new XmlDatabaseInitializer(con, bundle).initialize("org.brinorel.cart.perspective");
		} catch (Throwable t) {
			throw new DatabaseInitializationException("Failed to initialize the jRAVEN MySQL database", t);
		}
	}

}
