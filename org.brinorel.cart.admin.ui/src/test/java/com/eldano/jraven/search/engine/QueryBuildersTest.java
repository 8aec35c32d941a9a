/*
 * Tests the search query builders against a real test database. Each test stores facilities,
 * residents, assessments, locks or exports through the DAOs, builds a query with one of the
 * builders and checks what the DAO finds with it. All tests share one database, which is started
 * and given its schema once for the class, so rows stored by one test are still there for the
 * next. Each test therefore keeps its data apart by facility, resident or value instead of relying
 * on an empty table. The last test only checks that building the query fails.
 */
package com.eldano.jraven.search.engine;

import com.eldano.jraven.search.criteria.adapter.patient.PatientSearchResultAdapter;
import com.eldano.jraven.topic.state.AssessmentStatus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.brinorel.cart.dao.ExportsDAO;
import org.brinorel.cart.dao.LockTableDAO;
import org.brinorel.cart.dao.PatientDAO;
import org.brinorel.cart.dao.PrevExpListDAO;
import org.brinorel.cart.dao.ProviderDAO;
import org.brinorel.cart.dao.TopicDAO;
import org.brinorel.cart.dao.TopicLTDAO;
import org.brinorel.cart.dao.TestDatabase;
import org.brinorel.cart.dao.dt.Exports;
import org.brinorel.cart.dao.dt.LockTable;
import org.brinorel.cart.dao.dt.Patient;
import org.brinorel.cart.dao.dt.PrevExpList;
import org.brinorel.cart.dao.dt.PrevExpListId;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.cart.search.engine.AbstractionQueryBuilder;
import org.brinorel.qms.search.util.Operator;
import org.brinorel.qms.search.util.SearchCriteria;
import org.brinorel.qms.search.util.SearchException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The query builders make queries that the DAOs run on schema cart_app.
 */
class QueryBuildersTest {

	private static final TestDatabase DATABASE = new TestDatabase();

	@BeforeAll
	static void start() throws Exception {
		DATABASE.start();
		// The schema is created right after the database starts, once for the whole class.
		TestDatabase.createSchema();
	}

	@AfterAll
	static void stop() throws Exception {
		DATABASE.stop();
	}

	@Test
	void aResidentEnteredUnderAnotherFacilityIsFoundAsMoved() throws Exception {
		// The helper gives these facilities the ids Oak and Map, the first three letters of each
		// name.
		Provider oak = provider("Oak Lodge");
		Provider maple = provider("Maple House");
		new ProviderDAO().save(oak);
		new ProviderDAO().save(maple);
		Patient stored = new Patient();
		stored.setLastName("Smith");
		stored.setBirthDate(new Date(-1234567890000L));
		stored.setEthnicityCode("1");
		stored.setGenderCode("2");
		stored.setSocialSecurityNumber("123-45-6789");
		stored.setProvider(oak);
		PatientDAO patients = new PatientDAO();
		patients.save(stored);

		// The resident is read back and changed only in memory and never saved again. The stored
		// row keeps its old number and facility, and the query is built from the changed copy.
		Patient moved = patients.find(stored.getId());
		// The number is written without dashes, yet the stored resident, whose number has dashes,
		// must still match.
		moved.setSocialSecurityNumber("123456789");
		moved.setProvider(maple);
		PatientMoveQueryBuilder builder = new PatientMoveQueryBuilder();
		assertEquals(1, patients.find(builder.residentMatchedFacilityChanged(moved)).size());
		// Once the copy has the stored facility again, the same resident no longer counts as
		// moved.
		moved.setProvider(oak);
		assertEquals(0, patients.find(builder.residentMatchedFacilityChanged(moved)).size());
	}

	@Test
	void residentsAreSearchedByTheirEncryptedNamesInMemory() throws Exception {
		Provider birch = provider("Birch Hall");
		new ProviderDAO().save(birch);
		PatientDAO patients = new PatientDAO();
		// Only Smithers and Goldsmith contain smith when case is ignored.
		for (String last : new String[] { "Miller", "Smithers", "Goldsmith" }) {
			Patient resident = new Patient();
			resident.setLastName(last);
			resident.setGenderCode("1");
			resident.setProvider(birch);
			patients.save(resident);
		}
		List<SearchCriteria> criteria = new ArrayList<SearchCriteria>();
		// The helper sets EQ, and LIKE replaces it on the next line.
		SearchCriteria name = criteria(PatientQueryBuilder.LASTNAME, "smith");
		name.setOp(Operator.LIKE);
		criteria.add(name);
		SearchCriteria facility = criteria(PatientQueryBuilder.PROVIDER, birch);
		criteria.add(facility);

		List<Patient> found = patients.find(new PatientQueryBuilder().buildQuery(criteria.toArray(new SearchCriteria[0])));
		// The query leaves the name out and returns every resident of the facility. Only the
		// adapter then filters on the name and drops Miller.
		assertEquals(3, found.size());
		new PatientSearchResultAdapter().apply(found, criteria);
		assertEquals(2, found.size());
		// Goldsmith is expected first of the two that remain.
		assertEquals("Goldsmith", found.get(0).getLastName());
	}

	@Test
	void assessmentsAndLocksAreFoundByTheirBuilders() throws Exception {
		Provider oak = provider("Elm Court");
		// The helper's three-letter id is replaced here, and the state stays NY.
		oak.setFacilityId("ELM1");
		new ProviderDAO().save(oak);
		Patient resident = new Patient();
		resident.setLastName("Brown");
		resident.setProvider(oak);
		new PatientDAO().save(resident);
		Topic topic = new Topic();
		topic.setName("NC-Admission");
		topic.setStatus("EXPORT_READY");
		topic.setVersion("3.00");
		topic.setPatient(resident);
		new TopicDAO().save(topic);

		AbstractionQueryBuilder assessments = new AbstractionQueryBuilder();
		TopicLTDAO topics = new TopicLTDAO();
		// The lookups by resident, by non-exported state and by facility, state, status and
		// version each find the one stored assessment.
		assertEquals(1, topics.count(assessments.findAssessmentsByPatient(resident)));
		assertEquals(1, topics.count(assessments.nonExported(resident.getId())));
		assertEquals(1, topics.find(assessments.findAssessmentsByFacilityInfoAndMdsVersionAndStatus("ELM1", "NY",
				AssessmentStatus.EXPORT_READY, "3.00")).size());
		// Only the version differs here, and 2.0 does not match the stored 3.00.
		assertEquals(0, topics.count(assessments.findAssessmentsByFacilityInfoAndMdsVersionAndStatus("ELM1", "NY",
				AssessmentStatus.EXPORT_READY, "2.0")));
		// a list of topic names, quoted or not, finds the assessments of any of them
		assertEquals(1, topics.count(assessments.buildQuery(criteria("patient", resident), criteria("topic", "'NC-Admission', NQ-Quarterly"))));

		LockTable lock = new LockTable();
		lock.setTableName("patient");
		lock.setTableKey(resident.getId());
		lock.setUserId("admin");
		lock.setLockDate(new Date());
		LockTableDAO locks = new LockTableDAO();
		locks.save(lock);
		LockTableQueryBuilder lockQueries = new LockTableQueryBuilder();
		assertEquals(lock.getId(), locks.find(lockQueries.findRowLock(resident.getId(), "patient", "admin")).get(0).getId());
		// The lock is on table patient, so looking up the user's locks on table users finds none.
		assertEquals(0, locks.count(lockQueries.findRowLocksByTableAliasForUser("users", "admin")));
		locks.delete(new String[] { lock.getId() });
		// After the lock is deleted by its id, the user holds no lock.
		assertEquals(0, locks.count(lockQueries.findRowLocksByUserName("admin")));
	}

	@Test
	void theAssessmentsOfAnExportAreFoundByItsVersionAndBatch() throws Exception {
		Exports export = new Exports();
		export.setExportDate(new Date());
		export.setMdsver("2.0");
		new ExportsDAO().save(export);
		// The list entry's key uses the export's batch id as it stands after the save, and the
		// entry refers to that export.
		new PrevExpListDAO().save(new PrevExpList(new PrevExpListId(export.getBatchId(), "topic1"), export, "01"));

		PreviousExportListQueryBuilder builder = new PreviousExportListQueryBuilder();
		PrevExpListDAO lists = new PrevExpListDAO();
		// The export's version 2.0 finds the entry, and 3.0 finds nothing.
		assertEquals("topic1", lists.find(builder.findByExportsMdsversion("2.0")).get(0).getId().getAssId());
		assertEquals(0, lists.find(builder.findByExportsMdsversion("3.0")).size());
		// The batch id is passed to the builder as a string.
		assertEquals(1, lists.find(builder.findByBatchId(Integer.toString(export.getBatchId()))).size());
	}

	@Test
	void blankOrNotAssessedValuesAreRefused() {
		// The skip mark, the not-assessed dash and a partial number are all refused when the query
		// is built.
		assertThrows(SearchException.class, () -> new PatientQueryBuilder().buildQuery(criteria(PatientQueryBuilder.LASTNAME, "^")));
		assertThrows(SearchException.class, () -> new PatientQueryBuilder().buildQuery(criteria(PatientQueryBuilder.SUFFIX, "-")));
		assertThrows(SearchException.class, () -> new PatientQueryBuilder().buildQuery(criteria(PatientQueryBuilder.SSN, "12-34")));
	}

	/**
	 * Every criterion starts with operator EQ, and a test that needs another operator sets it
	 * afterwards.
	 */
	private static SearchCriteria criteria(String field, Object value) {
		SearchCriteria criteria = new SearchCriteria();
		criteria.setFieldName(field);
		criteria.setValue(value);
		criteria.setOp(Operator.EQ);
		return criteria;
	}

	/**
	 * The facility id is the first three characters of the name, so the name must have at least
	 * three. Every facility is in NY.
	 */
	private static Provider provider(String name) {
		Provider provider = new Provider();
		provider.setFacilityName(name);
		provider.setFacilityId(name.substring(0, 3));
		provider.setFacilityStateCode("NY");
		return provider;
	}
}
