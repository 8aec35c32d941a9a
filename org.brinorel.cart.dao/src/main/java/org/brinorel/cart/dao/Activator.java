package org.brinorel.cart.dao;

import org.brinorel.qms.database.DatabasePlugin;
import org.brinorel.qms.database.IDatabase;
import org.brinorel.qms.database.IDatabaseConfiguration;
import org.brinorel.qms.database.mysql.client.RemoteDatabase;
import org.brinorel.qms.hibernate.HibernateException;
import org.eclipse.core.runtime.Plugin;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.osgi.framework.BundleContext;

/**
 * The activator of the DAO bundle. It keeps the Hibernate session factory of the CART database, built on first use
 * from <code>hibernate.cfg.xml</code> beside this class and the configuration of the perspective's database, whose
 * structure is made current first.
 */
public class Activator extends Plugin {

	public static final String PLUGIN_ID = "org.brinorel.cart.dao"; //$NON-NLS-1$

	private static final String PERSPECTIVE_ID = "org.brinorel.cart.perspective"; //$NON-NLS-1$

	private static Activator plugin;

	private SessionFactory sessionFactory;

	public Activator() {
		plugin = this;
	}

	/**
	 * @return the shared instance; outside a running platform one is made on first use
	 */
	public static synchronized Activator getDefault() {
		if (plugin == null) {
			new Activator();
		}
		return plugin;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		closeSessionFactory();
		plugin = null;
		super.stop(context);
	}

	/**
	 * @return the session factory, built on first use
	 * @throws HibernateException when there is no database for the perspective or the factory can't be built
	 */
	public synchronized SessionFactory getSessionFactory() throws HibernateException {
		if (sessionFactory == null) {
			IDatabase database = DatabasePlugin.getDefault().getEmbeddedDatabase(PERSPECTIVE_ID);
			if (database == null) {
				throw new HibernateException("No database is contributed for " + PERSPECTIVE_ID); //$NON-NLS-1$
			}
			IDatabaseConfiguration configuration = database.getConfiguration();
			Thread thread = Thread.currentThread();
			ClassLoader loader = thread.getContextClassLoader();
			// Hibernate loads the mappings, entities and types through the context class loader.
			thread.setContextClassLoader(Activator.class.getClassLoader());
			try {
				sessionFactory = new Configuration().configure(Activator.class.getResource("hibernate.cfg.xml")) //$NON-NLS-1$
						.setProperty("hibernate.connection.url", RemoteDatabase.getUrl(configuration, configuration.getSchema())) //$NON-NLS-1$
						.setProperty("hibernate.connection.username", configuration.getUser()) //$NON-NLS-1$
						.setProperty("hibernate.connection.password", configuration.getPassword()) //$NON-NLS-1$
						.buildSessionFactory();
			} catch (RuntimeException e) {
				throw new HibernateException("Unable to build the session factory.", e); //$NON-NLS-1$
			} finally {
				thread.setContextClassLoader(loader);
			}
		}
		return sessionFactory;
	}

	/**
	 * Closes the session factory; the next use builds a new one.
	 * @throws HibernateException when it can't be closed
	 */
	public synchronized void closeSessionFactory() throws HibernateException {
		if (sessionFactory != null) {
			try {
				sessionFactory.close();
			} catch (RuntimeException e) {
				throw new HibernateException("Unable to close the session factory.", e); //$NON-NLS-1$
			} finally {
				sessionFactory = null;
			}
		}
	}
}
