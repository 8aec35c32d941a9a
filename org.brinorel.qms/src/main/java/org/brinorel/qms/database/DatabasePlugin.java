package org.brinorel.qms.database;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;

import org.brinorel.qms.util.LogUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * Keeps the database of each perspective. The database is the {@link IDatabase} contributed to the extension point
 * <code>org.brinorel.qms.database</code> (element "database", attribute "class") for that perspective; on a plain
 * class path the databases are found as services. Its structure is made current when it is first asked for.
 */
public class DatabasePlugin {

	private static final String EXTENSION_POINT = "org.brinorel.qms.database"; //$NON-NLS-1$

	private static final String PROJECT_NAME = "Database"; //$NON-NLS-1$

	/**
	 * Created lazily under the class lock, once per class loader.
	 */
	private static DatabasePlugin instance;

	/**
	 * Only databases that were found are cached, so a perspective with none is searched again on
	 * every call.
	 */
	private final Map<String, IDatabase> databases = new HashMap<String, IDatabase>();

	/**
	 * Holds the perspectives whose structure has been made current in this run.
	 */
	private final Set<String> initialized = new HashSet<String>();

	private DatabasePlugin() {
	}

	public static synchronized DatabasePlugin getDefault() {
		if (instance == null) {
			instance = new DatabasePlugin();
		}
		return instance;
	}

	/**
	 * @param perspectiveId the perspective
	 * @return its database, its structure made current on first use; null when none is contributed
	 */
	public synchronized IDatabase getEmbeddedDatabase(String perspectiveId) {
		IDatabase database = getDatabase(perspectiveId);
		// The id is added before the structure is made current, so an initialisation that throws
		// is not tried again. Both getters lock this instance, so it runs at most once per
		// perspective.
		if (database != null && initialized.add(perspectiveId)) {
			database.initializeDatabaseStructure();
		}
		return database;
	}

	/**
	 * @param perspectiveId the perspective
	 * @return its database as contributed, without touching its structure; null when none is contributed
	 */
	public synchronized IDatabase getDatabase(String perspectiveId) {
		IDatabase database = databases.get(perspectiveId);
		if (database == null) {
			database = findDatabase(perspectiveId);
			if (database != null) {
				databases.put(perspectiveId, database);
			}
		}
		return database;
	}

	/**
	 * @return the workspace project that holds the database's files, such as its backups; created when missing
	 */
	public static IProject getDatabaseProject() {
		// getProject only makes a handle; the project need not exist until create runs.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(PROJECT_NAME);
		try {
			if (!project.exists()) {
				project.create(null);
			}
			if (!project.isOpen()) {
				project.open(null);
			}
		} catch (CoreException e) {
			LogUtils.log("Unable to open the database project.", DatabasePlugin.class.getName(), e); //$NON-NLS-1$
		}
		return project;
	}

	private IDatabase findDatabase(String perspectiveId) {
		// With no extension registry no platform is running, and the databases are looked up as
		// services instead.
		if (Platform.getExtensionRegistry() != null) {
			for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT)) {
				try {
					// Every contribution is created anew on each search and the first match wins.
					// One that can't be created is logged and skipped.
					IDatabase database = (IDatabase) element.createExecutableExtension("class"); //$NON-NLS-1$
					// Calling equals on the id means a database whose perspective is null never
					// matches.
					if (perspectiveId.equals(database.getPerspective())) {
						return database;
					}
				} catch (CoreException e) {
					LogUtils.log("Unable to create a database.", DatabasePlugin.class.getName(), e); //$NON-NLS-1$
				}
			}
			// With a registry present, services are never tried, even when no contribution
			// matches.
			return null;
		}
		for (IDatabase database : ServiceLoader.load(IDatabase.class)) {
			if (perspectiveId.equals(database.getPerspective())) {
				return database;
			}
		}
		return null;
	}
}
