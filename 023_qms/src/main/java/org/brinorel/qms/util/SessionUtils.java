package org.brinorel.qms.util;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Iterator;
import java.util.ServiceLoader;

import org.brinorel.qms.resource.manager.IResourceManager;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Finds what the application contributes to the framework: the resource manager of its project and the folder of
 * the project's artifacts. The application contributes them to the extension point
 * <code>org.brinorel.qms.resourceManager</code> (element <code>resourceManager</code>, attribute <code>class</code>
 * and attribute <code>artifacts</code>, a folder of the contributing bundle). On a plain class path the resource
 * manager is found as a service, and the artifacts are the class path folder <code>project/</code> that holds the
 * project file.
 */
public class SessionUtils {

	private static final String EXTENSION_POINT = "org.brinorel.qms.resourceManager"; //$NON-NLS-1$

	private static final String ARTIFACTS = "project/"; //$NON-NLS-1$

	private static IResourceManager resourceManager;

	private static String artifacts;

	private SessionUtils() {
	}

	/**
	 * @return the path of the folder of the project's artifacts, ending with a separator, or null when the
	 *         application contributes none
	 */
	public static synchronized String getProjectArtifactsURL() {
		if (artifacts == null) {
			find();
		}
		return artifacts;
	}

	/**
	 * @return the resource manager the application contributes, or null
	 */
	public static synchronized IResourceManager getResourceManager() {
		if (resourceManager == null) {
			find();
		}
		return resourceManager;
	}

	private static void find() {
		try {
			if (Platform.getExtensionRegistry() != null) {
				for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT)) {
					resourceManager = (IResourceManager) element.createExecutableExtension("class"); //$NON-NLS-1$
					Bundle bundle = Platform.getBundle(element.getContributor().getName());
					String folder = element.getAttribute("artifacts"); //$NON-NLS-1$
					artifacts = path(FileLocator.toFileURL(bundle.getEntry(folder != null ? folder : ARTIFACTS)));
					return;
				}
				return;
			}
			Iterator<IResourceManager> managers = ServiceLoader.load(IResourceManager.class).iterator();
			if (managers.hasNext()) {
				resourceManager = managers.next();
				URL project = resourceManager.getClass().getClassLoader().getResource(ARTIFACTS + ProjectUtils.PROJECT_FILE);
				if (project != null) {
					artifacts = new File(path(project)).getParent() + File.separator;
				}
			}
		} catch (CoreException e) {
			LogUtils.log("Unable to create the resource manager.", SessionUtils.class.getName(), e); //$NON-NLS-1$
		} catch (IOException e) {
			LogUtils.log("Unable to find the project artifacts.", SessionUtils.class.getName(), e); //$NON-NLS-1$
		}
	}

	private static String path(URL url) {
		String path;
		try {
			path = new File(url.toURI()).getPath();
		} catch (URISyntaxException e) {
			path = new File(url.getPath()).getPath();
		}
		return url.getPath().endsWith("/") ? path + File.separator : path; //$NON-NLS-1$
	}
}
