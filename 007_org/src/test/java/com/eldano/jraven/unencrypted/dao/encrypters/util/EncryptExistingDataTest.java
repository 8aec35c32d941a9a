package com.eldano.jraven.unencrypted.dao.encrypters.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;

import org.brinorel.cart.dao.PatientDAO;
import org.brinorel.cart.dao.dt.Patient;
import org.brinorel.cart.database.mysql.client.RemoteDatabase;
import org.brinorel.cart.topic.ui.TestDatabase;
import org.brinorel.cart.topic.ui.TestWorkbench;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The residents kept in plain text by an older version are encrypted when the home screen opens.
 */
class EncryptExistingDataTest {

	private static final TestDatabase DATABASE = new TestDatabase();

	private static TestWorkbench workbench;

	@BeforeAll
	static void start() throws Exception {
		DATABASE.start();
		workbench = new TestWorkbench();
	}

	@AfterAll
	static void stop() throws Exception {
		workbench.close();
		DATABASE.stop();
	}

	@Test
	void aResidentKeptInPlainTextIsEncrypted() throws Exception {
		Patient neighbour = TestDatabase.resident("Stone", "Ruth");
		try (Connection con = new RemoteDatabase().createConnection(); Statement st = con.createStatement()) {
			st.executeUpdate("insert into `patient` (`id`, `LAST_NAME`, `FIRST_NAME`, `BIRTH_DT`, `BIRTH_SUBMIT_CODE`,"
					+ " `GENDER_CD`, `SOCIAL_SEC_NUMBER`, `PROVIDER_ID`) values ('plain1', 'Plain', 'Olga', '1940-03-12', '1',"
					+ " '2', '111223333', '" + neighbour.getProvider().getId() + "')");
		}

		EncryptExistingData.encrypt();

		try (Connection con = new RemoteDatabase().createConnection(); Statement st = con.createStatement();
				ResultSet rs = st.executeQuery("select `LAST_NAME`, `BIRTH_DT` from `patient` where `id` = 'plain1'")) {
			rs.next();
			assertTrue(rs.getString(1).length() >= 24, rs.getString(1));
			assertTrue(!rs.getString(2).equals("1940-03-12"), rs.getString(2));
		}
		Patient patient = new PatientDAO().find("plain1");
		assertEquals("Plain", patient.getLastName());
		assertEquals("1940-03-12", new SimpleDateFormat("yyyy-MM-dd").format(patient.getBirthDate()));
		assertEquals("Stone", new PatientDAO().find(neighbour.getId()).getLastName());
	}
}
