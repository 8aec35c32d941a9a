/*
 * Checks the cart_app schema and the DAOs on it, against a database that TestDatabase starts once
 * for the class. The tests run in @Order sequence: the first creates and seeds the schema that all
 * later ones use. The fourth can reuse the facility ID OAK1 because the second deletes its own
 * facilities. The fully qualified org.junit.jupiter.api.Order is needed because the simple name
 * Order is already imported for sorting queries.
 */
package org.brinorel.cart.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.List;

import org.brinorel.cart.dao.dt.Answer;
import org.brinorel.cart.dao.dt.AssessmentHistory;
import org.brinorel.cart.dao.dt.Measure;
import org.brinorel.cart.dao.dt.Patient;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.cart.database.mysql.client.RemoteDBInitializer;
import org.brinorel.cart.database.mysql.client.RemoteDatabase;
import org.brinorel.qms.hibernate.PersistenceException;
import org.brinorel.qms.hibernate.dao.Alias;
import org.brinorel.qms.hibernate.dao.CriteriaQuery;
import org.brinorel.qms.hibernate.dao.Order;
import org.brinorel.qms.hibernate.dao.PagingModel;
import org.brinorel.qms.util.EncryptionUtil;
import org.brinorel.qms.util.PropertiesUtil;
import org.hibernate.criterion.Restrictions;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The program's own database: schema cart_app made from the scripts 019 ships, and the DAOs on it.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CartDatabaseTest {

	private static final TestDatabase DATABASE = new TestDatabase();

	@BeforeAll
	static void start() throws Exception {
		DATABASE.start();
	}

	@AfterAll
	static void stop() throws Exception {
		DATABASE.stop();
	}

	/**
	 * Creates cart_app through a connection to the server's mysql schema, then seeds it: version
	 * 1.0.0, four security roles with role 7 as System Administrator, and the admin user in that
	 * role. A second start through initializeDatabaseStructure must find the schema, record
	 * DATABASE_VERSION as 1.0.0 and add no rows, so the counts stay at four roles and one user.
	 */
	@Test
	@org.junit.jupiter.api.Order(1)
	void schemaIsCreatedWithItsFirstRowsAndFoundOnTheNextStart() throws Exception {
		RemoteDatabase database = new RemoteDatabase();
		try (Connection server = database.createConnection("mysql")) {
			assertFalse(database.databaseExists(server, "cart_app"));
			database.createDatabase(server, "cart_app");
		}
		try (Connection con = database.createConnection()) {
			new RemoteDBInitializer().initialize(con, TestDatabase.clientBundle());
			assertEquals("1.0.0", single(con, "SELECT `value` FROM `application_property` WHERE `name` = 'VERSION'"));
			assertEquals("System Administrator", single(con, "SELECT `description` FROM `security_role` WHERE `id` = '7'"));
			assertEquals("4", single(con, "SELECT COUNT(*) FROM `security_role`"));
			assertEquals("7", single(con, "SELECT `security_role_id` FROM `users` WHERE `id` = 'admin'"));
		}

		// the next start finds the schema, has no upgrade to apply, and records the version it checked
		database.initializeDatabaseStructure();
		assertEquals("1.0.0", PropertiesUtil.getProperty("DATABASE_VERSION", null));
		try (Connection con = database.createConnection()) {
			assertEquals("4", single(con, "SELECT COUNT(*) FROM `security_role`"));
			assertEquals("1", single(con, "SELECT COUNT(*) FROM `users`"));
		}
	}

	/**
	 * A full round trip for facilities and residents: save, read back decrypted, query by join and
	 * by an encrypted column, order and page, count, update and delete. The audit columns read
	 * SYSTEM after both the insert and the update.
	 */
	@Test
	@org.junit.jupiter.api.Order(2)
	void residentsAndFacilitiesAreSavedFoundCountedUpdatedAndDeleted() throws Exception {
		ProviderDAO providers = new ProviderDAO();
		Provider oak = provider("Oak Lodge", "OAK1");
		Provider maple = provider("Maple House", "MAP1");
		providers.save(oak);
		providers.save(maple);

		PatientDAO patients = new PatientDAO();
		Patient smith = patient("Smith", "Anna", oak);
		Patient jones = patient("Jones", "Bert", maple);
		patients.save(smith);
		patients.save(jones);
		assertEquals("SYSTEM", smith.getCreateUser());

		// the protected columns hold cipher text and read back plain
		try (Connection con = new RemoteDatabase().createConnection();
				PreparedStatement statement = con.prepareStatement("SELECT `LAST_NAME`, `BIRTH_DT` FROM `patient` WHERE `id` = ?")) {
			statement.setString(1, smith.getId());
			try (ResultSet rs = statement.executeQuery()) {
				assertTrue(rs.next());
				assertNotEquals("Smith", rs.getString(1));
				assertEquals("Smith", EncryptionUtil.de(rs.getString(1)));
				// The birth date is stored as its millisecond count written in decimal, and that
				// string is encrypted.
				assertEquals(Long.toString(smith.getBirthDate().getTime()), EncryptionUtil.de(rs.getString(2)));
			}
		}
		Patient found = patients.find(smith.getId());
		assertEquals("Smith", found.getLastName());
		assertEquals(smith.getBirthDate(), found.getBirthDate());
		assertEquals("Oak Lodge", found.getProvider().getFacilityName());

		// by criteria, through a join and on an encrypted column
		CriteriaQuery atMaple = new CriteriaQuery();
		atMaple.add(new Alias("provider", "p"));
		atMaple.add(Restrictions.eq("p.id", maple.getId()));
		assertEquals("Jones", patients.find(atMaple).get(0).getLastName());
		CriteriaQuery named = new CriteriaQuery();
		named.add(Restrictions.eq("lastName", "Smith"));
		// The equality restriction is given the plain name and still finds the row whose column
		// holds cipher text.
		assertEquals(smith.getId(), patients.find(named).get(0).getId());

		// ordered and paged
		CriteriaQuery second = new CriteriaQuery();
		second.add(Order.asc("facilityName"));
		PagingModel page = new PagingModel();
		// Sorted by name, the facilities are Maple House and then Oak Lodge; start 1 with length 1
		// skips the first and returns only Oak Lodge.
		page.setStart(1);
		page.setMaxLength(1);
		second.setPagingModel(page);
		List<Provider> list = providers.find(second);
		assertEquals(1, list.size());
		assertEquals("Oak Lodge", list.get(0).getFacilityName());
		assertEquals(2, patients.count(new CriteriaQuery()));
		assertEquals(1, patients.count(atMaple));

		found.setFirstName("Annie");
		patients.save(found);
		Patient updated = patients.find(smith.getId());
		assertEquals("Annie", updated.getFirstName());
		assertEquals("SYSTEM", updated.getUpdateUser());
		// The creation dates are compared in whole seconds, so the update must keep the creation
		// date, while a difference below one second is ignored.
		assertEquals(smith.getCreateDate().getTime() / 1000, updated.getCreateDate().getTime() / 1000);

		// Both DAOs take several entities in one call; the residents, which refer to the
		// facilities, are deleted first.
		patients.delete(updated, jones);
		providers.delete(oak, maple);
		assertEquals(0, patients.count(new CriteriaQuery()));
		assertEquals(0, providers.find().size());
	}

	/**
	 * A user without a security role is refused with PersistenceException and is not stored. With
	 * role 9 the same user saves, reads back as Data Entry, and is then deleted.
	 */
	@Test
	@org.junit.jupiter.api.Order(3)
	void aUserIsSavedWithHisRoleAndRefusedWithout() throws Exception {
		UserDAO users = new UserDAO();
		User user = new User();
		user.setId("nurse");
		user.setLastName("Nobody");
		assertThrows(PersistenceException.class, () -> users.save(user));
		assertEquals(null, users.find("nurse"));

		user.setSecurityRole(new SecurityRoleDAO().find("9"));
		users.save(user);
		assertEquals("Data Entry", users.find("nurse").getSecurityRole().getDescription());
		users.delete(user);
		assertEquals(null, users.find("nurse"));
	}

	/**
	 * A single save of the assessment also stores its answer, history entry and measure, and sets
	 * the abstractor to SYSTEM. The assessment is found through a join on its resident and read
	 * back with plain values, while the history column holds cipher text. It is deleted together
	 * with its answer and history rows. Its facility and resident stay in the database.
	 */
	@Test
	@org.junit.jupiter.api.Order(4)
	void anAssessmentIsSavedWithItsItemsFoundAndDeletedWithThem() throws Exception {
		Provider oak = provider("Oak Lodge", "OAK1");
		new ProviderDAO().save(oak);
		Patient smith = patient("Smith", "Anna", oak);
		new PatientDAO().save(smith);

		Topic topic = new Topic();
		topic.setName("NC-Admission");
		topic.setStatus("IN_USE");
		topic.setVersion("3.0");
		topic.setCorrectionNumber("00");
		topic.setPatient(smith);
		Answer answer = new Answer();
		answer.setQuestionCode("A0310A");
		answer.setName("01");
		topic.getAnswers().add(answer);
		AssessmentHistory history = new AssessmentHistory();
		history.setQuestionCode("LAST_NAME");
		history.setName("Smith");
		topic.getAssessmentHistory().add(history);
		Measure measure = new Measure();
		measure.setName("RUG");
		topic.getMeasures().add(measure);
		TopicDAO topics = new TopicDAO();
		topics.save(topic);
		assertEquals("SYSTEM", topic.getAbstractor());

		CriteriaQuery hers = new CriteriaQuery();
		hers.add(new Alias("patient", "pat"));
		hers.add(Restrictions.eq("pat.id", smith.getId()));
		Topic found = topics.find(hers).get(0);
		assertEquals("01", found.getAnswerValue("A0310A"));
		assertEquals("Smith", found.getAssessmentHistory().iterator().next().getName());
		// Asked for two properties, TopicLTDAO returns each row as an Object array in that order,
		// so index 1 holds the status.
		Object[] row = (Object[]) new TopicLTDAO().find(hers, new String[] { "id", "status" }).get(0);
		assertEquals("IN_USE", row[1]);
		try (Connection con = new RemoteDatabase().createConnection()) {
			// The count of 0 after the delete shows this was the only history row, so the first
			// row read is the one just saved.
			assertNotEquals("Smith", single(con, "SELECT `name` FROM `assessment_history`"));
		}

		topics.delete(found);
		assertEquals(0, topics.count(hers));
		try (Connection con = new RemoteDatabase().createConnection()) {
			assertEquals("0", single(con, "SELECT COUNT(*) FROM `answer`"));
			assertEquals("0", single(con, "SELECT COUNT(*) FROM `assessment_history`"));
		}
	}

	/**
	 * Points the backup location at a new temporary folder and runs one backup. Exactly one file
	 * must appear, named cart_app- followed by a date as 4-2-2 digits, six time digits and .sql.
	 * Its contents must hold the seeded admin row.
	 */
	@Test
	@org.junit.jupiter.api.Order(5)
	void theSchemaIsBackedUpIntoTheBackupFolderChosen() throws Exception {
		File folder = Files.createTempDirectory("backup").toFile();
		PropertiesUtil.setProperty("USER_DEFINED_ARCHIVE_LOCATION", folder.getPath());
		// as the program's own server does before it stops
		new RemoteDatabase().backupDatabase();
		File[] files = folder.listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().matches("cart_app-\\d{4}-\\d{2}-\\d{2}-\\d{6}\\.sql"), files[0].getName());
		assertTrue(Files.readString(files[0].toPath()).contains("('admin',"));
	}

	/**
	 * Returns an unsaved facility with provider type "1"; callers save it themselves.
	 */
	private static Provider provider(String name, String facilityId) {
		Provider provider = new Provider();
		provider.setFacilityName(name);
		provider.setFacilityId(facilityId);
		provider.setFacilityStateCode("NY");
		provider.setProviderType("1");
		return provider;
	}

	private static Patient patient(String last, String first, Provider provider) {
		Patient patient = new Patient();
		patient.setLastName(last);
		patient.setFirstName(first);
		patient.setSocialSecurityNumber("123-45-6789");
		patient.setBirthDate(new Date(-1234567890000L));
		patient.setGenderCode("2");
		patient.setProvider(provider);
		return patient;
	}

	/**
	 * Returns the first column of the first row as a string and fails, with the SQL as the
	 * message, when there is no row. Counts therefore come back as strings such as "4".
	 */
	private static String single(Connection con, String sql) throws Exception {
		try (Statement statement = con.createStatement(); ResultSet rs = statement.executeQuery(sql)) {
			assertTrue(rs.next(), sql);
			return rs.getString(1);
		}
	}
}
