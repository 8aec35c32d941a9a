package org.brinorel.cart.topic.ui;

import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in of the assessment screens. It keeps the life cycle manager through which the
 * assessment editors reach the workbench page, and gives the images of the plug-in.
 */
public class UiPlugin extends AbstractUIPlugin {

	/** The id of the plug-in. */
	public static final String PLUGIN_ID = "org.brinorel.cart.topic.ui"; //$NON-NLS-1$

	// The shared instance.
	private static UiPlugin plugin;

	private final LifecycleManager lifecycleManager = new LifecycleManager();

	public UiPlugin() {
		// Each construction replaces the shared instance, so the last one built is the one
		// getDefault returns.
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared on stop, so a later getDefault builds a new instance with a fresh
		// LifecycleManager.
		plugin = null;
		super.stop(context);
	}

	/**
	 * @return the shared instance, made when the plug-in was not started as a bundle
	 */
	public static synchronized UiPlugin getDefault() {
		if (plugin == null) {
			new UiPlugin();
		}
		return plugin;
	}

	/**
	 * @return the manager that opens the assessment editors and tells of their parts
	 */
	public LifecycleManager getLifecycleManager() {
		return lifecycleManager;
	}

	/**
	 * @param path the plug-in relative path of an image, for example "icons/clock.gif"
	 * @return the image descriptor, or null when the plug-in has no such image
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		// The leading slash resolves the path from the class loader root rather than this package.
		// For example, "icons/clock.gif" is looked up as "/icons/clock.gif".
		URL url = UiPlugin.class.getResource("/" + path); //$NON-NLS-1$
		return url == null ? null : ImageDescriptor.createFromURL(url);
	}
}
