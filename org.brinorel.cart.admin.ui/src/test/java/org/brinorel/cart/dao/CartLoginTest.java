/*
 * Logs in through SecurityManager with CARTSecurityDAOImpl against a newly created schema, and
 * checks how the admin user's lock counter follows a failed and then a successful attempt.
 */
package org.brinorel.cart.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;


import org.brinorel.cart.dao.dt.User;
import org.brinorel.cart.dao.util.CARTSecurityDAOImpl;
import org.brinorel.qms.security.manager.SecurityManager;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The login the program shows, checked against the users of a new cart_app through the CART security DAO.
 */
class CartLoginTest {

	private static final TestDatabase DATABASE = new TestDatabase();

	@BeforeAll
	static void start() throws Exception {
		DATABASE.start();
		TestDatabase.createSchema();
	}

	@AfterAll
	static void stop() throws Exception {
		DATABASE.stop();
	}

	/**
	 * A wrong password throws SecurityException and raises the counter to 1. The seeded password
	 * then returns the User with the System Administrator role and resets the counter to 0.
	 */
	@Test
	void seededAdministratorLogsInAndAWrongPasswordCountsAgainstHim() throws Exception {
		SecurityManager manager = SecurityManager.newInstance();
		CARTSecurityDAOImpl dao = new CARTSecurityDAOImpl();
		assertThrows(SecurityException.class, () -> manager.login(dao, "admin", "secret"));
		assertEquals(1, new UserDAO().find("admin").getLockCounter());
		User admin = (User) manager.login(dao, "admin", "admin");
		assertEquals("System Administrator", admin.getSecurityRole().getDescription());
		assertEquals(0, new UserDAO().find("admin").getLockCounter());
	}
}
