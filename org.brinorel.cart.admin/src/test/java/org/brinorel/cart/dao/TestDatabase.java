package org.brinorel.cart.dao;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.cart.database.mysql.client.RemoteDBInitializer;
import org.brinorel.cart.database.mysql.client.RemoteDatabase;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.ISessionFactory;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.util.PerspectiveUtils;
import org.brinorel.qms.util.PropertiesUtil;
import org.osgi.framework.Bundle;

import com.mysql.management.MysqldResource;

/**
 * A MariaDB server for one test class, started the way 019's Activator starts it, in a temporary folder on a free
 * port, with the program's settings in that folder; the CART perspective is current and has a session.
 */
public class TestDatabase implements ISessionFactory {

	public static final String PERSPECTIVE = "org.brinorel.cart.perspective";

	private Path folder;

	private MysqldResource server;

	public void start() throws Exception {
		// A new folder on each start keeps data from carrying over between test classes.
		folder = Files.createTempDirectory("cart-db");
		// Points the program's settings at this folder before the port below is stored.
		System.setProperty("org.brinorel.qms.properties", folder.resolve("qms.properties").toString());
		int port;
		// Binding port 0 lets the system choose a free port, which the server is then started on.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		PropertiesUtil.setProperty("DATABASE_PORT", Integer.toString(port));
		server = org.brinorel.cart.database.mysql.client.Activator.startDatabase(folder.resolve("bin").toFile(),
				folder.resolve("data").toFile(), port);
		// Writing the private static field makes the CART perspective current without a running
		// workbench.
		Field perspective = PerspectiveUtils.class.getDeclaredField("lastPerspectiveId");
		perspective.setAccessible(true);
		perspective.set(null, PERSPECTIVE);
		// each test class begins with nobody logged in
		SessionManager.newInstance().removeSession(PERSPECTIVE);
	}

	public void stop() throws Exception {
		// The session factory is closed before the server shuts down.
		Activator.getDefault().closeSessionFactory();
		if (server != null) {
			server.shutdown();
		}
		try (var paths = Files.walk(folder)) {
			// Reverse order deletes files before the folders that hold them; a file that fails to
			// delete is left in place.
			paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		} catch (IOException e) {
			// left for the system to clean
		}
	}

	/**
	 * Creates schema cart_app with its first rows from 019's scripts, as the program does on its first start.
	 */
	public static void createSchema() throws Exception {
		RemoteDatabase database = new RemoteDatabase();
		// Connects to the mysql schema first, because cart_app does not exist until it is created
		// here.
		try (Connection server = database.createConnection("mysql")) {
			database.createDatabase(server, "cart_app");
		}
		try (Connection con = database.createConnection()) {
			new RemoteDBInitializer().initialize(con, clientBundle());
		}
	}

	/**
	 * @return a nursing home of the state, saved
	 */
	public static Provider nursingHome(String name, String id, String state, String submissionRequirement)
			throws Exception {
		Provider home = new Provider();
		home.setFacilityName(name);
		home.setFacilityId(id);
		home.setFacilityStateCode(state);
		home.setProviderType("1");
		home.setSubmissionRequirement(submissionRequirement);
		new ProviderDAO().save(home);
		return home;
	}

	/**
	 * @return the bundle of 019 as the platform hands it to RemoteDBInitializer: its entries from the class path
	 */
	public static Bundle clientBundle() {
		// Only getEntry and getSymbolicName are answered; any other call throws
		// UnsupportedOperationException naming the method.
		return (Bundle) Proxy.newProxyInstance(Bundle.class.getClassLoader(), new Class<?>[] { Bundle.class }, (proxy, method, args) -> {
			switch (method.getName()) {
			case "getEntry":
				return TestDatabase.class.getClassLoader().getResource((String) args[0]);
			case "getSymbolicName":
				return "org.brinorel.cart.database.mysql.client";
			default:
				throw new UnsupportedOperationException(method.getName());
			}
		});
	}

	public ISession createSession() {
		return new ISession() {
			private final Map<String, Object> attributes = new HashMap<String, Object>();

			public Object getAttribute(String name) {
				return attributes.get(name);
			}

			public void setAttribute(String name, Object value) {
				attributes.put(name, value);
			}

			public void removeAttribute(String name) {
				attributes.remove(name);
			}

			// Only the attributes are cleared; the session object itself stays in use.
			public void invalidate() {
				attributes.clear();
			}
		};
	}

	public String getPerspective() {
		return PERSPECTIVE;
	}
}
