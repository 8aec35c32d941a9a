/*
 * Runs an embedded mysqld server for as long as the plugin is active. start() launches it unless
 * the product is a client. The server and data directories sit in a mysql folder next to the
 * workspace root, and the server listens on port 3310. stop() backs up the schema through
 * RemoteDatabase and then shuts the server down. The running server is kept in a static field, so
 * stopMySQL() does nothing when startup was skipped.
 */
package org.brinorel.cart.database.mysql.client;

import com.mysql.management.MysqldResource;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.text.StrBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.brinorel.qms.rcp.util.ProductUtil;
import org.brinorel.qms.util.LogUtils;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plugin lifecycle
 */
public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "org.brinorel.cart.database.mysql.client";
	/**
	 * Stays null until startMySQL starts a server; stopMySQL reads it to decide whether there is a
	 * server to back up and shut down.
	 */
	private static MysqldResource mysqldResource = null;
	
	// The shared instance
	private static Activator plugin;
	
	/**
	 * The constructor
	 */
	public Activator() {
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// A failure to start the server is not caught, so bundle activation fails with it.
		startMySQL();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		stopMySQL();
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}
	
	public static void startMySQL() {
		
		if (!ProductUtil.getProducts().isClient()) {
			StrBuilder base = new StrBuilder();
			StrBuilder data = new StrBuilder();
			base.append(StringUtils.stripToEmpty(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile().getAbsolutePath()));
			// A blank workspace path leaves the server unstarted and mysqldResource null.
			if (base.length() > 0) {
				if (!StringUtils.endsWith(base.toString(), File.separator)) {
					base.append(File.separator);
				}
				base.append("..").append(File.separator).append("mysql").append(File.separator);
				// data copies base before bin is appended, so for workspace /ws the data directory
				// is /ws/../mysql/data/ and the server directory becomes /ws/../mysql/bin/temp/.
				data.append(base).append("data").append(File.separator);
				base.append("bin").append(File.separator);
				File mysqlDirFile = new File(base + "temp" + File.separator);
				File dataDirFile = new File(data.toString());
				// Port 3310 matches RemoteDBParams.getPort.
				Activator.mysqldResource = Activator.startDatabase(mysqlDirFile, dataDirFile, 3310);
			}
		}
	}
	
	public static MysqldResource startDatabase(final File databaseDir, final File dataDir, int port) {
		final Map<String, String> database_options = new HashMap<String, String>();
		database_options.put("port", Integer.toString(port));

		final MysqldResource mySqldResource = new MysqldResource(databaseDir, dataDir);

		mySqldResource.start("mysqld-thread", database_options);
		if (mySqldResource.isRunning()) {
		} else {
			// Throws when start returns without a running server; the log line and the return are
			// reached only on success.
			throw new RuntimeException("MySQL did not start.");
		}
		LogUtils.log("MySQL is running.", Activator.class.getName());
		return mySqldResource;
	}
	
	public static void stopMySQL() {
		if (mysqldResource != null) {
			// The schema is backed up while its server still runs.
			new RemoteDatabase().backupDatabase();
			mysqldResource.shutdown();
			// The shutdown is logged only if the server then reports that it is no longer running.
			if (!mysqldResource.isRunning()) {
				LogUtils.log("MySQL has shutdown.", Activator.class.getName());
			}
		}
	}
}
