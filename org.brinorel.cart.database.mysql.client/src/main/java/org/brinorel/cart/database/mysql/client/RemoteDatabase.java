package org.brinorel.cart.database.mysql.client;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.brinorel.cart.database.mysql.client.actions.ChangeArchiveFileLocationAction;
import org.eclipse.core.runtime.Platform;
import org.brinorel.qms.database.DatabaseInitializationException;
import org.brinorel.qms.database.DatabaseModelUtils;
import org.brinorel.qms.database.IDatabaseConfiguration;
import org.brinorel.qms.database.model.database.Database;
import org.brinorel.qms.database.model.database.Script;
import org.brinorel.qms.database.model.database.Upgrade;
import org.brinorel.qms.database.mysql.client.DatabaseBackupUtil;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.util.LogUtils;
import org.brinorel.qms.util.PropertiesUtil;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

public class RemoteDatabase extends org.brinorel.qms.database.mysql.client.RemoteDatabase {

	private IDatabaseConfiguration config;
	final DatabaseBackupUtil dbu =  new DatabaseBackupUtil();

	@Override
	public String getPerspective() {
		return "org.brinorel.cart.perspective";
	}
	
	@Override
	public IDatabaseConfiguration getConfiguration() {
    	// Created lazily. stopDatabase clears it so the next use builds a new one.
    	if (config == null) {
    		config = new RemoteDBConfiguration();
    	}
    	return config;
	}
	
	@Override
	public void initializeDatabaseStructure() {
		
		// The database structure is based on the release version.  The database also stores its
		// last updated version.  If these are different, then an upgrade is performed.
		// If during the upgrade all of the scripts execute without any errors, 
		// then the database version is updated in the properties file, so that
		// upgrades are re-run if they were unsuccessful.
		
		Version featureVersion = new Version(DatabaseBackupUtil.getApplicationVersion(false));
		// A missing property is the empty version, which never matches a feature version, so the
		// first run always goes on to check the structure.
		Version versionInProperties = new Version(PropertiesUtil.getProperty("DATABASE_VERSION", "0.0.0"));
		
		// Returns early only when both versions are set and equal. An empty feature version always
		// falls through to the lock and the checks.
		if (!Version.emptyVersion.equals(featureVersion) && 
			!Version.emptyVersion.equals(versionInProperties) && 
			featureVersion.equals(versionInProperties)) {
			return;
		}
		
		Connection con = null;
		// structureCon points at the application schema; con points at the "mysql" system schema
		// and holds the lock.
		Connection structureCon = null; // Method-wide connection that must be disposed for the actual modification statements.
		
		boolean lockHeld = false;
		boolean successfulUpgrade = true; // Set to false if any DB upgrade fails.
		
		try {
			
			// First we need to check the structure of the database.
			// If the database doesn't exist in MySQL, create that 
			// database.
			con = createConnection("mysql");
			
			// The named lock serializes create and upgrade across processes that share this
			// server. lockHeld makes sure finally releases it only when it was actually taken.
			getLock(con, "jRAVEN_LOCK");
			lockHeld = true;
			
			String schema = getConfiguration().getSchema();
			if (!databaseExists(con, schema)) {
				
				// Create it.
				createDatabase(con, schema);
				
				// Initialize the structure from the OSGI bundle
				Bundle bundle = Platform.getBundle("org.brinorel.cart.database.mysql.client");
				structureCon = createConnection();
				RemoteDBInitializer rdbi = new RemoteDBInitializer();
				rdbi.initialize(structureCon, bundle);
				
			} else {
		    	
				// The DB already exists, so we need to perform an upgrade, if necessary
				Database dbModel = DatabaseModelUtils.getDatabase("org.brinorel.cart.perspective");
				Version newDbSchemaVersion = new Version(dbModel.getInitializationOrUpgrade().getCurrentAppVersion());
				Version installedDbSchemaVersion = getCurrentConfiguredDatabaseVersion(con);
				
				// If the feature version is blank, set it to the current version of the
				// database to prevent an erroneous upgrade attempt.
				
				if (Version.emptyVersion.equals(featureVersion)) { 
					// Keeps only major, minor and micro, dropping any qualifier, so the stored
					// DATABASE_VERSION stays comparable.
					featureVersion = new Version(newDbSchemaVersion.getMajor(), newDbSchemaVersion.getMinor(), newDbSchemaVersion.getMicro()); 
				}
				
				// An installed version of 4.5.0 is treated as 1.0.0 so that all upgrades are applied.
				if (installedDbSchemaVersion.equals(new Version(4, 5, 0))) {
					// An installed 4.5.0 is treated as 1.0.0, so every upgrade newer than 1.0.0
					// runs again. Example: upgrades 2.0.0 and 3.1.0 both run.
					installedDbSchemaVersion = new Version(1, 0, 0);
				}
				
				/*
				 * For more than one update, we have to go through the statements attached to each <Upgrade> 
				 * newer than the installed version
				 */
				if (newDbSchemaVersion.compareTo(installedDbSchemaVersion) > 0) {
					
					// Perform the upgrade
					final String LINE_SEP = System.getProperty("line.separator");
					Version upgradeToVersion = null;
					
					// Open another connection for the upgrade statements; errors in single statements are ignored.
					structureCon = createConnection();
					
					// Get us the upgrades to prep them for statement execution
					List<Upgrade> upgrades = dbModel.getUpgrade();
					
					for (Upgrade upgrade : upgrades) {
						
						upgradeToVersion = new Version(upgrade.getVersion());
						
						// Skips upgrades at or below the installed version; the order of the
						// model's list is the order they run in.
						if (upgradeToVersion.compareTo(installedDbSchemaVersion) > 0) {
							
							for (Script upgradeFile : upgrade.getUpgradeFile()) {
								
								// Execute each statement within the file where the individual statements 
								// were parsed out individually.
								for (String sqlScript : DatabaseModelUtils.loadSQLResource(upgradeFile.getLocation()).getStatement()) {
			
									// Each statement of this script is executed on its own.
									
									try (Statement statement = structureCon.createStatement())
									{
										// Each statement gets its own Statement. A failure is
										// logged and the loop continues, but successfulUpgrade
										// becomes false, so the version is not saved and the
										// upgrade is retried on the next start.
										statement.executeUpdate(StringUtils.stripToEmpty(sqlScript));
									}
									catch (Exception e) {
										
										// If an exception is thrown, catch it, note that this upgrade failed,
										// and log the failed script.  All exceptions should be handled and logged here.
										successfulUpgrade = false;
										ExceptionHandler.handleException(e, this.getClass().getSimpleName(), false);
										LogUtils.log(MessageFormat.format("Statement failed: {0} {1}", LINE_SEP, sqlScript), Activator.getDefault().getBundle().getSymbolicName());
										
									}
								}
							}
						}
					}
				}
	        }
			// Save the appVersion if all of the update scripts ran without error.
			if (successfulUpgrade == true){
				// Also reached after a new database is created or when no upgrade is needed.
				PropertiesUtil.setProperty("DATABASE_VERSION", featureVersion.toString()); 
			}
		} catch (DatabaseInitializationException die) {
			if (structureCon != null) {
				try {
					// Rollback errors are ignored so that the original exception is the one
					// reported.
					structureCon.rollback();
				} catch (SQLException e) {
				}
			}
			ExceptionHandler.handleException(die, true);
		} catch (Throwable t) {
			if (structureCon != null) {
				try {
					structureCon.rollback();
				} catch (SQLException e) {
				}
			}
			ExceptionHandler.handleException(t, true);
		} finally {
			// Order matters: the lock is released on con before con is disposed.
			dispose(structureCon);
			if (lockHeld) {
				releaseLock(con, "jRAVEN_LOCK");
			}
			dispose(con);
		}
	}
	
	/**
	 * Writes a backup of the schema into the backup folder (Administration > Change Backup File Location, by
	 * default the database project's backup folder in the workspace).
	 */
	public void backupDatabase() {
		dbu.backup(getConfiguration(), new ChangeArchiveFileLocationAction().getArchiveFolderLocation());
	}

	@Override
	public synchronized void stopDatabase() {
		super.stopDatabase();
		// Clears the cached configuration so getConfiguration builds a new one after a restart.
		config = null;
	}
	
	/**
	 * retrieves the current database version from the provided connection.
	 */
    protected Version getCurrentConfiguredDatabaseVersion(Connection con) {
        try {
            // Reads config directly, not through getConfiguration, so it relies on config already
            // being set. In initializeDatabaseStructure, getSchema is called first.
            try (PreparedStatement s = con.prepareStatement("SELECT value FROM `" + 
                config.getSchema() + "`.`application_property` where `name` = 'VERSION'")){
                try (ResultSet rs = s.executeQuery()) {
                    if (rs.next()) {
                        return new Version(rs.getString(1));
                    }
                }
            }
        }
        catch (Exception e) {
        	//Value will be provided below
        }
        // Any failure or missing row gives emptyVersion, which compares below every real upgrade
        // version.
        return Version.emptyVersion;
    }
		
}
