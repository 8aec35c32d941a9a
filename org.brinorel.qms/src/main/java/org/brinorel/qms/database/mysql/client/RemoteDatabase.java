package org.brinorel.qms.database.mysql.client;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.brinorel.qms.database.IDatabase;
import org.brinorel.qms.database.IDatabaseConfiguration;
import org.brinorel.qms.util.LogUtils;

/**
 * A database on a MySQL-family server, reached with the MariaDB JDBC driver. The application says where it is and
 * how its structure is made current; this class connects, serialises the work of several programs with a named
 * lock, and tells and creates schemas.
 */
public abstract class RemoteDatabase implements IDatabase {

	/**
	 * The JDBC driver.
	 */
	public static final String DRIVER = "org.mariadb.jdbc.Driver"; //$NON-NLS-1$

	private static final int LOCK_TIMEOUT_SECONDS = 60;

	/**
	 * Releases what the database holds; each connection is closed by its user, so there is nothing here.
	 */
	public synchronized void stopDatabase() {
	}

	/**
	 * @return a connection to the application's schema
	 * @throws SQLException when the server can't be reached
	 */
	public Connection createConnection() throws SQLException {
		return createConnection(getConfiguration().getSchema());
	}

	/**
	 * @param schema the schema connected to
	 * @return a connection to the schema
	 * @throws SQLException when the server can't be reached
	 */
	public Connection createConnection(String schema) throws SQLException {
		IDatabaseConfiguration configuration = getConfiguration();
		try {
			Class.forName(DRIVER);
		} catch (ClassNotFoundException e) {
			throw new SQLException("The JDBC driver " + DRIVER + " is missing.", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return DriverManager.getConnection(getUrl(configuration, schema), configuration.getUser(), configuration.getPassword());
	}

	/**
	 * @param configuration where the server is
	 * @param schema the schema
	 * @return the JDBC URL of the schema
	 */
	public static String getUrl(IDatabaseConfiguration configuration, String schema) {
		return "jdbc:mariadb://" + configuration.getHost() + ":" + configuration.getPort() + "/" + schema; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Waits for the named lock of the server.
	 * @param con the connection that holds the lock
	 * @param name the lock
	 * @throws SQLException when the lock can't be had in time
	 */
	public void getLock(Connection con, String name) throws SQLException {
		try (PreparedStatement statement = con.prepareStatement("SELECT GET_LOCK(?, ?)")) { //$NON-NLS-1$
			statement.setString(1, name);
			statement.setInt(2, LOCK_TIMEOUT_SECONDS);
			try (ResultSet rs = statement.executeQuery()) {
				if (!rs.next() || rs.getInt(1) != 1) {
					throw new SQLException("The database lock " + name + " is held by another program."); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
	}

	/**
	 * Releases the named lock; a failure is logged.
	 * @param con the connection that holds the lock
	 * @param name the lock
	 */
	public void releaseLock(Connection con, String name) {
		try (PreparedStatement statement = con.prepareStatement("SELECT RELEASE_LOCK(?)")) { //$NON-NLS-1$
			statement.setString(1, name);
			statement.executeQuery().close();
		} catch (Exception e) {
			LogUtils.log("Unable to release the database lock " + name, getClass().getName(), e); //$NON-NLS-1$
		}
	}

	/**
	 * @param con a connection to the server
	 * @param schema the schema
	 * @return whether the schema exists
	 * @throws SQLException when the server can't be asked
	 */
	public boolean databaseExists(Connection con, String schema) throws SQLException {
		try (PreparedStatement statement = con
				.prepareStatement("SELECT SCHEMA_NAME FROM information_schema.SCHEMATA WHERE SCHEMA_NAME = ?")) { //$NON-NLS-1$
			statement.setString(1, schema);
			try (ResultSet rs = statement.executeQuery()) {
				return rs.next();
			}
		}
	}

	/**
	 * @param con a connection to the server
	 * @param schema the schema to create, a plain name
	 * @throws SQLException when it can't be created
	 */
	public void createDatabase(Connection con, String schema) throws SQLException {
		if (!schema.matches("\\w+")) { //$NON-NLS-1$
			throw new SQLException("Not a schema name: " + schema); //$NON-NLS-1$
		}
		try (Statement statement = con.createStatement()) {
			statement.executeUpdate("CREATE DATABASE `" + schema + "` CHARACTER SET utf8mb4"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Closes the connection; null and failures are passed over.
	 * @param con the connection
	 */
	public void dispose(Connection con) {
		if (con != null) {
			try {
				con.close();
			} catch (SQLException e) {
				LogUtils.log("Unable to close a database connection.", getClass().getName(), e); //$NON-NLS-1$
			}
		}
	}
}
