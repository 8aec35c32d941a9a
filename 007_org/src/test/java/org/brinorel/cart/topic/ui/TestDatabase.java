package org.brinorel.cart.topic.ui;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.Comparator;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brinorel.cart.CARTPlugin;
import org.brinorel.cart.admin.AdminPlugin;
import org.brinorel.cart.dao.Activator;
import org.brinorel.cart.dao.AuditTableDAO;
import org.brinorel.cart.dao.PatientDAO;
import org.brinorel.cart.dao.ProviderDAO;
import org.brinorel.cart.dao.SecurityRoleDAO;
import org.brinorel.cart.dao.UserDAO;
import org.brinorel.cart.dao.dt.AuditTable;
import org.brinorel.cart.dao.dt.Patient;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.cart.database.mysql.client.RemoteDBInitializer;
import org.brinorel.cart.database.mysql.client.RemoteDatabase;
import org.brinorel.qms.hibernate.dao.CriteriaQuery;
import org.brinorel.qms.hibernate.dao.Order;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.ISessionFactory;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.util.PerspectiveUtils;
import org.brinorel.qms.util.PropertiesUtil;
import org.hibernate.criterion.Restrictions;
import org.osgi.framework.Bundle;

import com.mysql.management.MysqldResource;

/**
 * The program's database for one test class: a MariaDB server started the way 019's Activator starts it, in a
 * temporary folder on a free port, schema cart_app made from 019's scripts; the CART perspective is current and its
 * session has the administrator logged in; the admin plug-in is started.
 */
public class TestDatabase implements ISessionFactory {

	public static final String PERSPECTIVE = "org.brinorel.cart.perspective";

	private Path folder;

	private MysqldResource server;

	public void start() throws Exception {
		folder = Files.createTempDirectory("cart-db");
		System.setProperty("org.brinorel.qms.properties", folder.resolve("qms.properties").toString());
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		PropertiesUtil.setProperty("DATABASE_PORT", Integer.toString(port));
		server = org.brinorel.cart.database.mysql.client.Activator.startDatabase(folder.resolve("bin").toFile(),
				folder.resolve("data").toFile(), port);
		Field perspective = PerspectiveUtils.class.getDeclaredField("lastPerspectiveId");
		perspective.setAccessible(true);
		perspective.set(null, PERSPECTIVE);
		RemoteDatabase database = new RemoteDatabase();
		try (Connection con = database.createConnection("mysql")) {
			database.createDatabase(con, "cart_app");
		}
		try (Connection con = database.createConnection()) {
			new RemoteDBInitializer().initialize(con, clientBundle());
		}
		// the plug-in the platform starts with its bundle, and the id the platform gives the program's plug-in
		new AdminPlugin();
		Field pluginId = CARTPlugin.class.getDeclaredField("pluginID");
		pluginId.setAccessible(true);
		pluginId.set(null, "org.brinorel.cart");
		ISession session = session();
		session.setAttribute("USER", new UserDAO().find("admin"));
		session.setAttribute("client", Boolean.FALSE);
	}

	public void stop() throws Exception {
		Activator.getDefault().closeSessionFactory();
		if (server != null) {
			server.shutdown();
		}
		try (var paths = Files.walk(folder)) {
			paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		} catch (IOException e) {
			// left for the system to clean
		}
	}

	public static ISession session() {
		return SessionManager.newInstance().getSession(PERSPECTIVE);
	}

	/**
	 * @return a resident of a nursing home in New York, saved with the home and a nurse of it
	 */
	public static Patient resident(String lastName, String firstName) throws Exception {
		Provider provider = new Provider();
		provider.setFacilityName("Oak Lodge");
		provider.setFacilityId("OAK1");
		provider.setFacilityStateCode("NY");
		provider.setProviderType("1");
		provider.setSubmissionRequirement("3");
		new ProviderDAO().save(provider);
		Patient patient = new Patient();
		patient.setLastName(lastName);
		patient.setFirstName(firstName);
		patient.setGenderCode("2");
		patient.setBirthDate(new Date(-631152000000L));
		patient.setBirthDateSubmitCode("1");
		patient.setSocialSecurityNumber("123456789");
		patient.setProvider(provider);
		new PatientDAO().save(patient);
		User nurse = new User();
		nurse.setId("nurse" + provider.getId().substring(0, 4));
		nurse.setLastName("Nurse");
		nurse.setSecurityRole(new SecurityRoleDAO().find("9"));
		nurse.setProvider(provider);
		new UserDAO().save(nurse);
		return patient;
	}


	/**
	 * @return the events of the audit rows written for the record, in the order written
	 */
	public static List<String> auditEvents(String table, String key) throws Exception {
		CriteriaQuery query = new CriteriaQuery();
		query.add(Restrictions.eq("atTable", table));
		query.add(Restrictions.eq("atTableKey", key));
		query.add(Order.asc("atUpdatedDate"));
		List<String> events = new ArrayList<String>();
		for (AuditTable row : new AuditTableDAO().find(query)) {
			events.add(row.getAtEvent());
		}
		return events;
	}

	/**
	 * @return the bundle of 019 as the platform hands it to RemoteDBInitializer: its entries from the class path
	 */
	private static Bundle clientBundle() {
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

			public void invalidate() {
				attributes.clear();
			}
		};
	}

	public String getPerspective() {
		return PERSPECTIVE;
	}
}
