package com.eldano.importexport.code;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.brinorel.cart.dao.PatientDAO;
import org.brinorel.cart.dao.ProviderDAO;
import org.brinorel.cart.dao.TestDatabase;
import org.brinorel.cart.dao.TopicDAO;
import org.brinorel.cart.dao.dt.Exports;
import org.brinorel.cart.dao.dt.Patient;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.cart.dao.dt.Topic;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.eldano.jraven.datatransfer.mds2.ImportTextFileRunnableWithProgress;

/**
 * MDS 2.0 assessments go out to a fixed-width file and come back in from it, on the program's database.
 */
class Mds2TransferTest {

	private static final TestDatabase DATABASE = new TestDatabase();

	@TempDir
	static File folder;

	@BeforeAll
	static void start() throws Exception {
		DATABASE.start();
		TestDatabase.createSchema();
		TestDatabase.nursingHome("Pine Hall", "PINE1", "MD", "3");
	}

	@AfterAll
	static void stop() throws Exception {
		DATABASE.stop();
	}

	/** A nursing home record as another program writes it. */
	private static String record(String first, String last, String ssn, String ard, String b1) throws Exception {
		return record("MDS2_NH_All.txt", "REC_ID", "B0", "SUB_REQ", "3", "FAC_ST", "MD", "FAC_ID", "PINE1", "AA1a", first,
				"AA1c", last, "AA2", "2", "AA3", "19400312", "AA5a", ssn, "AA8a", "01", "AB1", "20080901", "A3a", ard, "B1",
				b1, "DATA_END", "%");
	}

	/** A record of the layout with the items and their values. */
	private static String record(String layout, String... items) throws Exception {
		Properties prop = new Properties();
		for (int i = 0; i < items.length; i += 2) {
			prop.setProperty(items[i], items[i + 1]);
		}
		return Export20.propToString(Export20.txtToArray(layout), prop, Export20.RECORD_LENGTH);
	}

	private static void deleteAll() throws Exception {
		for (Topic t : new TopicDAO().find()) {
			new TopicDAO().delete(t);
		}
		for (Patient p : new PatientDAO().find()) {
			new PatientDAO().delete(p);
		}
	}

	private static List<String> importFile(File file) throws Exception {
		List<String> results = new ArrayList<String>();
		new ImportTextFileRunnableWithProgress(file.getPath(), "", "", false, false, true, true, results)
				.run(new NullProgressMonitor());
		return results;
	}

	private static Map<String, String> contents() throws Exception {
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

	@Test
	void aSwingBedAssessmentOfANewResidentWithNoRaceIsImported() throws Exception {
		Provider bed = TestDatabase.nursingHome("Elm Clinic", "ELM1", "MD", "3");
		bed.setProviderType("2");
		new ProviderDAO().save(bed);
		File file = new File(folder, "swingbed.txt");
		Files.writeString(file.toPath(), record("MDS2_SWB_All.txt", "REC_ID", "B3", "SB_SUB_REQ", "1", "FAC_ST", "MD",
				"FAC_ID", "ELM1", "1a", "CORA", "1c", "WEST", "2/GENDER_CD", "2", "3", "19400312", "4", "1", "7a", "555443333",
				"10a", "20081002", "11a", "00", "11b", "1", "13", "20080901", "DATA_END", "%"));
		List<String> results = importFile(file);
		assertTrue(contents().containsKey("WEST, CORA 555-44-3333"), results.toString());
		// the marital status is its own answer alone: the gender is item 2's
		List<String> marital = new ArrayList<String>();
		new TopicDAO().find().stream().filter(t -> "WEST".equals(t.getPatient().getLastName()))
				.forEach(t -> t.getAnswers().stream().filter(a -> "4".equals(a.getQuestionCode()))
						.forEach(a -> marital.add(a.getName())));
		assertEquals(List.of("1"), marital);
		deleteAll();
	}

	@Test
	void exportedAssessmentsComeBackWhenImported() throws Exception {
		File received = new File(folder, "received.txt");
		try (Writer out = new BufferedWriter(new FileWriter(received))) {
			out.write(record("ANNA", "SMITH", "123456789", "20081002", "0") + "\n");
			out.write(record("BERT", "JONES", "987654321", "20081005", "1") + "\n");
		}
		List<String> imported = importFile(received);
		Map<String, String> before = contents();
		assertEquals(2, before.size(), imported.toString());

		// as the export screen writes its file: header, the records, trailer
		Exports batch = new Exports();
		batch.setExportDate(new java.util.Date());
		batch.setMdsver("2.0");
		Export.eDAO.save(batch);
		List<Topic> topics = new TopicDAO().find();
		File exported = new File(folder, "exported.txt");
		List<String> findings = new ArrayList<String>();
		Export20.expFileCount = 0;
		try (Writer out = new BufferedWriter(new FileWriter(exported))) {
			Properties header = Export20.facHeader(topics.get(0).getId(), "P");
			out.write(Export20.propToString(Export20.txtToArray("MDS2_NH_header.txt"), header, Export20.RECORD_LENGTH) + "\n");
			for (Topic t : topics) {
				ExportData data = new ExportData();
				data.setID(t.getId());
				data.setFacHeaderObj(header);
				findings.addAll(Export20.exportMDS2Flatfile(out, String.valueOf(batch.getBatchId()), data));
			}
			Properties trailer = new Properties();
			trailer.setProperty("REC_ID", "Z0");
			trailer.setProperty("TOT_REC", String.format("%06d", topics.size() + 2));
			trailer.setProperty("DATA_END", "%");
			out.write(Export20.propToString(Export20.txtToArray("MDS2_SWB_trailer.txt"), trailer, Export20.RECORD_LENGTH));
		}
		assertEquals(2, Export20.expFileCount, findings.toString());
		for (Topic t : new TopicDAO().find()) {
			assertEquals("EXPORTED", t.getStatus());
		}
		deleteAll();
		assertTrue(contents().isEmpty());

		List<String> results = importFile(exported);
		assertEquals(before, contents(), results.toString());
	}
}
