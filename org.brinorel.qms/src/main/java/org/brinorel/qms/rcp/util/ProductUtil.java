package org.brinorel.qms.rcp.util;

import org.brinorel.qms.util.PropertiesUtil;
import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;

/**
 * Tells which product runs and in which mode.
 */
public class ProductUtil {

	/**
	 * The setting that makes this installation a client of a database server run elsewhere ("true"); by default it
	 * runs its own server.
	 */
	public static final String CLIENT_PROPERTY = "client"; //$NON-NLS-1$

	private ProductUtil() {
	}

	/**
	 * @return the name of the running product, empty when no product is defined
	 */
	public static String getActiveProduct() {
		IProduct product = Platform.isRunning() ? Platform.getProduct() : null;
		// A product without a name is treated as no product.
		return product == null || product.getName() == null ? "" : product.getName(); //$NON-NLS-1$
	}

	/**
	 * @return the mode of this installation
	 */
	public static Products getProducts() {
		// A missing setting reads as "false". parseBoolean ignores case and makes anything but
		// "true" false, so the default is its own server.
		return new Products(Boolean.parseBoolean(PropertiesUtil.getProperty(CLIENT_PROPERTY, Boolean.FALSE.toString())));
	}

	/**
	 * The mode of an installation.
	 */
	public static class Products {

		private final boolean client;

		Products(boolean client) {
			this.client = client;
		}

		/**
		 * @return whether the installation is a client of a database server run elsewhere
		 */
		public boolean isClient() {
			return client;
		}
	}
}
