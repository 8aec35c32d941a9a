/*
 * Every test shares one started test database holding a single nursing home, plus one temporary
 * folder, and nothing is reset between tests. Residents are saved directly, then assessments
 * arrive by zipping generated XML and running the import over it. The round-trip test exports
 * every assessment to a new zip, marks them exported under a saved batch, deletes them and imports
 * the zip again, expecting identical database contents. The other tests cover the text record's
 * field positions, the error check on a bad value, and an import that skips one unreadable
 * assessment and carries on.
 */
package com.eldano.importexport.code;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.brinorel.cart.dao.PatientDAO;
import org.brinorel.cart.dao.ProviderDAO;
import org.brinorel.cart.dao.TestDatabase;
import org.brinorel.cart.dao.TopicDAO;
import org.brinorel.cart.dao.dt.Answer;
import org.brinorel.cart.dao.dt.AssessmentDetermination;
import org.brinorel.cart.dao.dt.Exports;
import org.brinorel.cart.dao.dt.Patient;
import org.brinorel.cart.dao.dt.Topic;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.eldano.jraven.datatransfer.mds3.ErrorCheckZipFileRunnableWithProgress;
import com.eldano.jraven.datatransfer.mds3.ImportZipFileRunnableWithProgress;

/**
 * MDS 3.0 assessments go out to a zip of XML files and come back in from it for their residents, on the program's
 * database.
 */
class AssessmentTransferTest {

	/**
	 * Static so that the schema and the nursing home created once in start serve every test.
	 */
	private static final TestDatabase DATABASE = new TestDatabase();

	@TempDir
	static File folder;

	@BeforeAll
	static void start() throws Exception {
		DATABASE.start();
		TestDatabase.createSchema();
		TestDatabase.nursingHome("Oak Lodge", "OAK1", "MD", null);
	}

	@AfterAll
	static void stop() throws Exception {
		DATABASE.stop();
	}

	/** An assessment file as another program writes it. */
	private static String assessment(String first, String last, String ssn, String ard, String bims) {
		// Alternating item names and values; the loop below steps by two to pair each name with
		// its value.
		String[] items = { "ASMT_SYS_CD", "MDS", "ITM_SBST_CD", "NC", "ITM_SET_VRSN_CD", "1.00", "SPEC_VRSN_CD", "1.00",
				"PRODN_TEST_CD", "P", "STATE_CD", "MD", "FAC_ID", "OAK1", "A0050", "1", "A0200", "1", "A0310A", "01",
				"A0310F", "99", "A0410", "3", "A0500A", first, "A0500C", last, "A0600A", ssn, "A0800", "2",
				"A0900", "19400312", "A1600", "20230901", "A2300", ard, "C0100", "1", "C0500", bims, "D0300", "05" };
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ASSESSMENT>\n");
		for (int i = 0; i < items.length; i += 2) {
			xml.append("<").append(items[i]).append(">").append(items[i + 1]).append("</").append(items[i]).append(">\n");
		}
		return xml.append("</ASSESSMENT>\n").toString();
	}

	private static File zip(String name, String... assessments) throws Exception {
		File file = new File(folder, name);
		// The zip is written and closed inside this block, so the file is complete before any
		// import opens it.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			for (int i = 0; i < assessments.length; i++) {
				zip.putNextEntry(new ZipEntry("Assessment" + i + ".xml"));
				zip.write(assessments[i].getBytes("UTF-8"));
				zip.closeEntry();
			}
		}
		return file;
	}

	private static List<String> importZip(File file) throws Exception {
		List<String> results = new ArrayList<String>();
		try (ZipFile zip = new ZipFile(file)) {
			// Import messages are added to results, which callers print when an assertion fails.
			new ImportZipFileRunnableWithProgress(zip, "", "", false, false, true, true, results)
					.run(new NullProgressMonitor());
		}
		return results;
	}

	/** The residents and assessments in the database, by resident, with their answers. */
	private static Map<String, String> contents() throws Exception {
		// A TreeMap keyed by last name, first name and SSN keeps a stable order, so two snapshots
		// compare with assertEquals. A resident with two assessments keeps only the last one seen.
		Map<String, String> contents = new TreeMap<String, String>();
		for (Topic t : new TopicDAO().find()) {
			Patient p = t.getPatient();
			Map<String, String> answers = new TreeMap<String, String>();
			t.getAnswers().forEach(a -> answers.put(a.getQuestionCode(), a.getName()));
			contents.put(p.getLastName() + ", " + p.getFirstName() + " " + p.getSocialSecurityNumber(),
					t.getName() + " " + t.getTargetDate() + " " + answers);
		}
		return contents;
	}

	/** A resident of Oak Lodge, as the resident editor saves him. */
	private static void resident(String first, String last, String ssn) throws Exception {
		Patient p = new Patient();
		p.setFirstName(first);
		p.setLastName(last);
		// The SSN is stored with dashes, while the generated XML carries the same nine digits
		// without them.
		p.setSocialSecurityNumber(ssn);
		p.setGenderCode("2");
		p.setBirthDate(new java.text.SimpleDateFormat("yyyyMMdd").parse("19400312"));
		p.setBirthDateSubmitCode("1");
		p.setProvider(new ProviderDAO().find().get(0));
		new PatientDAO().save(p);
	}

	@Test
	void exportedAssessmentsComeBackWhenImported() throws Exception {
		resident("Anna", "Smith", "123-45-6789");
		resident("Bert", "Jones", "987-65-4321");
		importZip(zip("received.zip", assessment("Anna", "Smith", "123456789", "20231002", "12"),
				assessment("Bert", "Jones", "987654321", "20231005", "07")));
		Map<String, String> before = contents();
		assertEquals(2, before.size(), before.toString());
		// Checks that the imported answers for C0500 and D0300 actually reached the database.
		assertTrue(before.toString().contains("C0500=12, D0300=05"), before.toString());

		File exported = new File(folder, "exported.zip");
		Map<String, Topic> topics = new HashMap<String, Topic>();
		Map<String, ExportData> datas = new HashMap<String, ExportData>();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(exported))) {
			int i = 0;
			for (Topic t : new TopicDAO().find()) {
				ExportData data = new ExportData();
				data.setID(t.getId());
				// Each assessment gets its own entry index, counting from 0, and the call must
				// return the id of the assessment it wrote.
				assertEquals(t.getId(), Export.exportToXML(zip, data, i++));
				topics.put(t.getId(), t);
				datas.put(t.getId(), data);
			}
		}
		Exports batch = new Exports();
		batch.setExportDate(new java.util.Date());
		batch.setMdsver("3.0");
		// The batch is saved before its id is read for the status update.
		Export.eDAO.save(batch);
		Database.doExportedStatusUpdatesAndFirePropertyChange(topics, datas, batch.getBatchId());
		for (Topic t : new TopicDAO().find()) {
			assertEquals("EXPORTED", t.getStatus());
		}

		for (Topic t : new TopicDAO().find()) {
			new TopicDAO().delete(t);
		}
		// Confirms the database is empty, so the re-import alone must recreate everything captured
		// in before.
		assertTrue(contents().isEmpty());

		List<String> results = importZip(exported);
		// Residents are not deleted, so the re-imported assessments must end up under the same
		// residents and give the same snapshot.
		assertEquals(before, contents(), results.toString());
	}

	@Test
	void theTextFileHoldsEachValueInItsField() throws Exception {
		resident("Cora", "Hale", "222-33-4444");
		importZip(zip("hale.zip", assessment("Cora", "Hale", "222334444", "20231003", "12")));
		Topic t = new TopicDAO().find().stream().filter(x -> "Hale".equals(x.getPatient().getLastName())).findFirst().get();
		// a blank date and a discharge date as earlier versions stored them
		Answer blank = new Answer();
		blank.setQuestionCode("Z0500B");
		blank.setName("  -  -    ");
		blank.setDescription("  -  -    ");
		t.getAnswers().add(blank);
		AssessmentDetermination discharge = new AssessmentDetermination();
		discharge.setQuestionCode("A2000");
		discharge.setName("13-45-2026");
		discharge.setDescription("13-45-2026");
		discharge.setTopic(t);
		t.getAssessmentDetermination().add(discharge);
		new TopicDAO().save(t);
		ExportData data = new ExportData();
		data.setID(t.getId());
		StringWriter out = new StringWriter();
		Export.exportToTXT(out, data, 0);
		// The assessment is deleted straight after export, so it cannot affect later tests that
		// count or list assessments.
		new TopicDAO().delete(t);

		// Removing the line separator leaves only the record's own characters to measure.
		String line = out.toString().replace(System.lineSeparator(), "");
		assertEquals(3688, line.length());
		// The substrings are 0-based, covering columns 520–521 and 613–620; joining them with a
		// space lets one failure message show both fields. The first field should hold the 12
		// given for C0500.
		assertEquals("12 ^       ", line.substring(519, 521) + " " + line.substring(612, 620));
	}

	@Test
	void aBadRecordIsReportedByTheErrorCheckAndNotImported() throws Exception {
		// Changing A0800 from 2 to 7 is the only difference from a good assessment, so the error
		// check must name A0800.
		File bad = zip("bad.zip", assessment("Carl", "Bad", "111223333", "20231010", "12").replace("<A0800>2", "<A0800>7"));
		List<String> results = new ArrayList<String>();
		new ErrorCheckZipFileRunnableWithProgress(bad.getPath(), false, results).run(new NullProgressMonitor());
		assertTrue(results.toString().contains("A0800"), results.toString());

		// The count is read beforehand rather than assumed, because assessments left by other
		// tests stay in the shared database.
		int assessments = new TopicDAO().find().size();
		importZip(bad);
		assertEquals(assessments, new TopicDAO().find().size());
	}

	@Test
	void anAssessmentOfAnUnknownItemSubsetIsReportedAndTheNextOneImported() throws Exception {
		resident("Dora", "Vale", "333-44-5555");
		// Only the first assessment carries the item subset ZZ; the second is unchanged, so
		// exactly one Vale assessment shows that the import went on past the failure.
		List<String> results = importZip(zip("vale.zip",
				assessment("Dora", "Vale", "333445555", "20231004", "12").replace("<ITM_SBST_CD>NC", "<ITM_SBST_CD>ZZ"),
				assessment("Dora", "Vale", "333445555", "20231006", "12")));
		assertTrue(results.toString().contains("item subset ZZ names no assessment"), results.toString());
		assertEquals(1, new TopicDAO().find().stream().filter(t -> "Vale".equals(t.getPatient().getLastName())).count());
	}
}
