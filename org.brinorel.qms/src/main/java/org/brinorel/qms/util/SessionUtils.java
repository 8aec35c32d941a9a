package org.brinorel.qms.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

import org.brinorel.qms.resource.manager.IResourceManager;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Finds what the parts of the application contribute to the framework. A part names the classes it contributes for
 * a type in its file <code>META-INF/services/</code><i>type</i>, one class a line, as for a
 * {@link ServiceLoader}; in the running platform every bundle is asked, on a plain class path the class path.
 * The resource manager of the application's project is such a contribution, and the artifacts of the project are
 * the folder <code>project/</code> of the part that contributes it.
 */
public class SessionUtils {

	private static final String SERVICES = "META-INF/services/"; //$NON-NLS-1$

	private static final String ARTIFACTS = "project/"; //$NON-NLS-1$

	/**
	 * Kept once found. A null result isn't cached, so the search runs again on the next call.
	 */
	private static IResourceManager resourceManager;

	/**
	 * Like the manager, this is kept only once found.
	 */
	private static String artifacts;

	private SessionUtils() {
	}

	/**
	 * @return the path of the folder of the project's artifacts, ending with a separator, or null when no part
	 *         contributes a resource manager
	 */
	public static synchronized String getProjectArtifactsURL() {
		// getResourceManager sets the field read below. Both methods hold the same class lock.
		if (artifacts == null && getResourceManager() != null) {
			Class<?> manager = resourceManager.getClass();
			Bundle bundle = FrameworkUtil.getBundle(manager);
			// In a bundle, the folder is looked up inside the manager's own bundle. On a class
			// path, the class loader may find it in any entry of the path.
			URL folder = bundle != null ? bundle.getEntry(ARTIFACTS) : manager.getClassLoader().getResource(ARTIFACTS);
			try {
				if (folder != null) {
					// A bundle entry URL isn't a file URL, so FileLocator makes it one first.
					artifacts = path(bundle != null ? FileLocator.toFileURL(folder) : folder);
				}
			} catch (IOException e) {
				LogUtils.log("Unable to find the project artifacts.", SessionUtils.class.getName(), e); //$NON-NLS-1$
			}
		}
		return artifacts;
	}

	/**
	 * @return the resource manager the application contributes, or null
	 */
	public static synchronized IResourceManager getResourceManager() {
		if (resourceManager == null) {
			List<Class<? extends IResourceManager>> managers = getContributions(IResourceManager.class);
			if (!managers.isEmpty()) {
				try {
					// Only the first contribution found is used. Its class needs a constructor
					// without arguments that is accessible from here.
					resourceManager = managers.get(0).getDeclaredConstructor().newInstance();
				} catch (ReflectiveOperationException e) {
					LogUtils.log("Unable to create the resource manager.", SessionUtils.class.getName(), e); //$NON-NLS-1$
				}
			}
		}
		return resourceManager;
	}

	/**
	 * @return the classes the parts of the application contribute for the type, in the order they name them
	 */
	public static <T> List<Class<? extends T>> getContributions(Class<T> type) {
		List<Class<? extends T>> classes = new ArrayList<Class<? extends T>>();
		Bundle own = FrameworkUtil.getBundle(SessionUtils.class);
		// No bundle means a plain class path, where ServiceLoader reads the same files. stream()
		// gives the classes without creating instances.
		if (own == null) {
			ServiceLoader.load(type).stream().forEach(provider -> classes.add(provider.type()));
			return classes;
		}
		// A bundle that isn't started has no context, so the platform's bundle is asked instead.
		BundleContext context = own.getBundleContext() != null ? own.getBundleContext()
				: FrameworkUtil.getBundle(Platform.class).getBundleContext();
		for (Bundle bundle : context.getBundles()) {
			URL entry = bundle.getEntry(SERVICES + type.getName());
			if (entry == null) {
				continue;
			}
			try (BufferedReader in = new BufferedReader(new InputStreamReader(entry.openStream(), StandardCharsets.UTF_8))) {
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					// As in ServiceLoader files, text after # is a comment and blank lines are
					// skipped.
					String name = line.replaceAll("#.*", "").trim(); //$NON-NLS-1$ //$NON-NLS-2$
					if (name.length() > 0) {
						classes.add(bundle.loadClass(name).asSubclass(type));
					}
				}
			} catch (IOException | ClassNotFoundException e) {
				LogUtils.log("Unable to read the contributions of " + bundle.getSymbolicName(), SessionUtils.class.getName(), e); //$NON-NLS-1$
			}
		}
		return classes;
	}

	private static String path(URL url) {
		String path;
		try {
			// toURI fails for a URL with characters not allowed in a URI, such as a space. Then
			// the raw path is used as it stands.
			path = new File(url.toURI()).getPath();
		} catch (URISyntaxException | IllegalArgumentException e) {
			path = new File(url.getPath()).getPath();
		}
		// File drops a trailing slash, so the separator is added back: ".../project/" gives
		// ".../project" plus File.separator.
		return url.getPath().endsWith("/") ? path + File.separator : path; //$NON-NLS-1$
	}
}
