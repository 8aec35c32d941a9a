package org.brinorel.cart;

import java.io.File;
import java.util.Dictionary;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

/**
 * The main plugin class to be used in the desktop.
 */
public class CARTPlugin extends AbstractUIPlugin {

	//The shared instance.
	private static CARTPlugin plugin;

	//Resource bundle.
	private ResourceBundle resourceBundle;
	
	/**
	 * The constructor.
	 */
	public CARTPlugin() {
		super();
		// The shared instance is set in the constructor, so getDefault and every static helper
		// that uses it return null before construction and after stop.
		plugin = this;
	}

	/**
	 * This method is called upon plug-in activation
	 */
	public void start(BundleContext context) throws Exception {
		System.out.println("CARTPlugin:start");
	
		super.start(context);
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
	
	
		// After stop getDefault returns null, and any static helper called later that goes through
		// it will throw NullPointerException.
		plugin = null;
		resourceBundle = null;
	}

	/**
	 * Returns the shared instance.
	 */
	public static CARTPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the string from the plugin's resource bundle,
	 * or 'key' if not found.
	 */
	public static String getResourceString(String key) {
		// This needs a started plugin; getDefault is null otherwise and the call throws before the
		// missing-key fallback is reached.
		ResourceBundle bundle = CARTPlugin.getDefault().getResourceBundle();
		try {
			// A missing bundle or a missing key both return the key itself, so callers always get
			// a non-null string for a non-null key.
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * Returns the plugin's resource bundle,
	 */
	public ResourceBundle getResourceBundle() {
		try {
			// The bundle is looked up lazily and cached; a failed lookup leaves it null, so the
			// lookup is tried again on the next call.
			if (resourceBundle == null)
				resourceBundle = ResourceBundle.getBundle("org.brinorel.cart.CARTPluginResources");
		} catch (MissingResourceException x) {
			resourceBundle = null;
		}
		return resourceBundle;
	}

	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		// The hard-coded id must match the bundle's symbolic name, or no image descriptor is
		// found.
		return AbstractUIPlugin.imageDescriptorFromPlugin("org.brinorel.cart", path);
	}	

	
	/**
	 * Cached on first call and never reset by stop, so it keeps the value read from the first
	 * started instance.
	 */
	private static String pluginID;
	
	/**
	 * Returns plugin's id.
	 *
	 * @return the plugin id.
	 */
	public static String pluginId() {
		// See if we proviously read plugin id value from the manifest file
		if (pluginID == null) {
			// Determine plugin id
			pluginID = CARTPlugin.getDefault().getBundle().getSymbolicName();
		}
		return pluginID;
	}
	
	public static String appName() {
		return "jRaven";
	}
		
	public static String getInpatientDefaultFolder() {
		IPath path = ResourcesPlugin.getWorkspace().getRoot().getLocation();
		// The separator is added by hand before the segment; IPath.append treats it as a path
		// segment, so the result is the workspace root plus Inpatient.
		path = path.append(java.io.File.separator +"Inpatient");
		File dir = new File(path.toOSString());
		// The folder is created on demand; the result of mkdirs is ignored, so the returned path
		// may not exist if creation fails.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String folderStr = dir.getAbsolutePath();
		dir = null;
		return folderStr;
	}

	public static String appHelpFileName() {
		return "CARTHelp.htm";
	}
	
	private static String version;
	
	public static String getVersion() {
		// Read once from the manifest Bundle-Version header and cached; it stays null if the
		// header is absent, and is looked up again on each call.
		if (version == null) {
			Bundle bundle = CARTPlugin.getDefault().getBundle();
			Dictionary<?,?> headers = bundle.getHeaders();
			version = (String) headers.get(Constants.BUNDLE_VERSION);
		}
		return version;
	}		
}
