package org.brinorel.cart.topic.ui;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.brinorel.cart.CARTPlugin;
import org.brinorel.cart.admin.AdminPlugin;
import org.brinorel.cart.dao.AuditTableDAO;
import org.brinorel.cart.dao.PatientDAO;
import org.brinorel.cart.dao.ProviderDAO;
import org.brinorel.cart.dao.SecurityRoleDAO;
import org.brinorel.cart.dao.UserDAO;
import org.brinorel.cart.dao.dt.AuditTable;
import org.brinorel.cart.dao.dt.Patient;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.qms.hibernate.dao.CriteriaQuery;
import org.brinorel.qms.hibernate.dao.Order;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.hibernate.criterion.Restrictions;


/**
 * The program's database for one test class, as 001's test support starts it, with schema cart_app made from 019's
 * scripts; the session of the CART perspective has the administrator logged in; the admin plug-in is started.
 */
public class TestDatabase extends org.brinorel.cart.dao.TestDatabase {

	@Override
	public void start() throws Exception {
		// The database has to be up before the schema can be created in it.
		super.start();
		createSchema();
		// the plug-in the platform starts with its bundle, and the id the platform gives the program's plug-in
		new AdminPlugin();
		// The field is static, since set is given null for the instance; setAccessible is needed
		// because the field is not public.
		Field pluginId = CARTPlugin.class.getDeclaredField("pluginID");
		pluginId.setAccessible(true);
		pluginId.set(null, "org.brinorel.cart");
		ISession session = session();
		// Must come after createSchema, because the admin user is read from the new schema.
		session.setAttribute("USER", new UserDAO().find("admin"));
		// False, so CaseWizard20SB.performFinish skips lock creation; its unboxing needs a
		// non-null value here.
		session.setAttribute("client", Boolean.FALSE);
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
		// -631152000000 ms is 631152000 s, which is 7305 days (20 years with 5 leap days) before
		// the epoch, in UTC.
		patient.setBirthDate(new Date(-631152000000L));
		patient.setBirthDateSubmitCode("1");
		patient.setSocialSecurityNumber("123456789");
		patient.setProvider(provider);
		new PatientDAO().save(patient);
		User nurse = new User();
		// The provider id is only set by the save above, so this must come after it; substring
		// throws if the id is shorter than four characters.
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
		// Ascending by update time, so the events come back in the order they were written.
		query.add(Order.asc("atUpdatedDate"));
		List<String> events = new ArrayList<String>();
		for (AuditTable row : new AuditTableDAO().find(query)) {
			events.add(row.getAtEvent());
		}
		return events;
	}
}
