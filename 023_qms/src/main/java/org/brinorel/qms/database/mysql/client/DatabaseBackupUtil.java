package org.brinorel.qms.database.mysql.client;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Version;

/**
 * Tells which version of the application the database belongs to.
 */
public class DatabaseBackupUtil {

	/**
	 * @param withQualifier whether the version's qualifier is kept
	 * @return the version of the bundle that defines the running product; the empty version (0.0.0) when no product
	 *         runs
	 */
	public static String getApplicationVersion(boolean withQualifier) {
		IProduct product = Platform.isRunning() ? Platform.getProduct() : null;
		if (product == null || product.getDefiningBundle() == null) {
			return Version.emptyVersion.toString();
		}
		Version version = product.getDefiningBundle().getVersion();
		return withQualifier ? version.toString()
				: new Version(version.getMajor(), version.getMinor(), version.getMicro()).toString();
	}
}
