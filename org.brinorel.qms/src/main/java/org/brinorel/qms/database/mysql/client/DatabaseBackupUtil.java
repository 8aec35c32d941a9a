package org.brinorel.qms.database.mysql.client;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.brinorel.qms.database.IDatabaseConfiguration;
import org.brinorel.qms.util.LogUtils;
import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Version;

/**
 * Tells which version of the application the database belongs to, and writes backups of its schema with the
 * database server's own dump program (mariadb-dump, or mysqldump where that is its name).
 */
public class DatabaseBackupUtil {

	/**
	 * @param withQualifier whether the version's qualifier is kept
	 * @return the version of the bundle that defines the running product; the empty version (0.0.0) when no product
	 *         runs
	 */
	public static String getApplicationVersion(boolean withQualifier) {
		// Only a running platform has a product, so outside it the empty version is returned.
		IProduct product = Platform.isRunning() ? Platform.getProduct() : null;
		if (product == null || product.getDefiningBundle() == null) {
			return Version.emptyVersion.toString();
		}
		Version version = product.getDefiningBundle().getVersion();
		// For example, "1.2.3.qualifier" becomes "1.2.3" without the qualifier.
		return withQualifier ? version.toString()
				: new Version(version.getMajor(), version.getMinor(), version.getMicro()).toString();
	}

	/**
	 * Writes the schema, structure and rows, to a file named with the schema and the date in the folder; a failure
	 * is logged.
	 * @param configuration where the server and the schema are
	 * @param folder the backup folder
	 * @return the file written, or null when none could be written
	 */
	public File backup(IDatabaseConfiguration configuration, String folder) {
		// The name has a resolution of seconds, so two backups in the same second write the same
		// file.
		File file = new File(folder, configuration.getSchema() + "-" //$NON-NLS-1$
				+ new SimpleDateFormat("yyyy-MM-dd-HHmmss").format(new Date()) + ".sql"); //$NON-NLS-1$ //$NON-NLS-2$
		// mariadb-dump is tried first; mysqldump is tried only when the first can't be started.
		for (String program : new String[] { "mariadb-dump", "mysqldump" }) { //$NON-NLS-1$ //$NON-NLS-2$
			List<String> command = new ArrayList<String>();
			command.add(program);
			// Option files are not read, so only these options apply. The program requires this to
			// be the first option.
			command.add("--no-defaults"); //$NON-NLS-1$
			// Forces a network connection even to localhost, which would otherwise use a socket.
			command.add("--protocol=TCP"); //$NON-NLS-1$
			command.add("--host=" + configuration.getHost()); //$NON-NLS-1$
			command.add("--port=" + configuration.getPort()); //$NON-NLS-1$
			command.add("--user=" + configuration.getUser()); //$NON-NLS-1$
			if (StringUtils.isNotEmpty(configuration.getPassword())) {
				command.add("--password=" + configuration.getPassword()); //$NON-NLS-1$
			}
			// Dumps a consistent snapshot of transactional tables without locking them.
			command.add("--single-transaction"); //$NON-NLS-1$
			// The program writes the file itself, so the dump never passes through the inherited
			// output.
			command.add("--result-file=" + file.getAbsolutePath()); //$NON-NLS-1$
			command.add(configuration.getSchema());
			try {
				// the program's messages go to the console
				if (new ProcessBuilder(command).inheritIO().start().waitFor() == 0) {
					LogUtils.log("Database backup written to " + file, DatabaseBackupUtil.class.getName()); //$NON-NLS-1$
					return file;
				}
				// A failing exit means the program ran, so the other name is not tried.
				LogUtils.log("Unable to write the database backup " + file, DatabaseBackupUtil.class.getName()); //$NON-NLS-1$
				return null;
			} catch (IOException e) {
				// this name is not installed; the next one is tried
			} catch (InterruptedException e) {
				// Restores the interrupt flag that waitFor cleared.
				Thread.currentThread().interrupt();
				return null;
			}
		}
		LogUtils.log("No database dump program (mariadb-dump, mysqldump) was found.", DatabaseBackupUtil.class.getName()); //$NON-NLS-1$
		return null;
	}
}
