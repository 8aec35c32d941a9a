/*
 * Tests the grouper against a test database started once for the class, with one nursing home
 * created before all tests and shared by them. Helpers read built-in index sets from resource
 * files in the order of a RUG version's group list; the first two tests use them to check every
 * configured set and to feed the grouper library. Other tests import an MDS 2.0 record and group
 * it with the facility's options, and save a PDPM OBRA flag range and OBRA assessments to check
 * the flag. Records one test saves stay in the database for the later ones.
 */
package com.eldano.grouper.code;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.nio.file.Files;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.brinorel.cart.dao.GrouperConfig2DAO;
import org.brinorel.cart.dao.GrouperConfigDAO;
import org.brinorel.cart.dao.PatientDAO;
import org.brinorel.cart.dao.TestDatabase;
import org.brinorel.cart.dao.TopicDAO;
import org.brinorel.cart.dao.dt.AssessmentDetermination;
import org.brinorel.cart.dao.dt.GrouperConfig;
import org.brinorel.cart.dao.dt.GrouperConfig2;
import org.brinorel.cart.dao.dt.Patient;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.cart.dao.dt.Topic;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.eldano.grouper.ui.editors.Grouper2Form;
import com.eldano.importexport.code.Export20;
import com.eldano.grouper.ui.editors.GrouperForm;
import com.eldano.jraven.commons.mds3.grouper.pdpm.PdpmObraFlagCalculator;
import com.eldano.jraven.dao.GrouperConfigPdpmDAO;
import com.eldano.jraven.datatransfer.mds2.ImportTextFileRunnableWithProgress;
import com.eldano.jraven.dao.dt.GrouperConfigPdpm;

/**
 * The grouper's sets and options on the program's database, and the grouper library that groups an assessment.
 */
class GrouperTest {

	/**
	 * Started in start and stopped in stop, so all tests use one database.
	 */
	private static final TestDatabase DATABASE = new TestDatabase();

	/**
	 * Created without options of its own, so the first test expects it to get the defaults of
	 * facility all.
	 */
	private static Provider oak;

	@BeforeAll
	static void start() throws Exception {
		DATABASE.start();
		TestDatabase.createSchema();
		oak = TestDatabase.nursingHome("Oak Lodge", "OAK1", "MD", null);
	}

	@AfterAll
	static void stop() throws Exception {
		DATABASE.stop();
	}

	/**
	 * One group per line of the version's resource file with blanks removed; the line order fixes
	 * each group's position in an index list.
	 */
	private static List<String> groups(String rugVersion) throws Exception {
		List<String> groups = new ArrayList<String>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				RugsCalculator.class.getResourceAsStream("/rugValues_" + rugVersion + ".txt")))) {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				groups.add(line.replace(" ", ""));
			}
		}
		return groups;
	}

	/** The indexes of a built-in set, in the order of its RUG version's groups. */
	private static ArrayList<String> indexes(String model, String setName, String rugVersion) throws Exception {
		// The file name uses the model's first word, e.g. model 66 Group with set E01 gives
		// /Group66_E01.xml; a group missing from the file leaves null at its position.
		Properties set = LoadXml.loadXMLAsProperties(RugsCalculator.class.getResourceAsStream(
				"/Group" + StringUtils.split(model, " ")[0] + "_" + setName + ".xml"));
		ArrayList<String> indexes = new ArrayList<String>();
		for (String group : groups(rugVersion)) {
			indexes.add(set.getProperty(group));
		}
		return indexes;
	}

	@Test
	void theBuiltInSetsIndexEveryGroupAndTheDefaultsApplyToAFacilityWithoutOptions() throws Exception {
		// Double.parseDouble throws on a null or non-numeric index, so these loops fail the test
		// when any configured set lacks a number for any group.
		for (GrouperConfig gc : new GrouperConfigDAO().find()) {
			for (String index : indexes(gc.getModel(), gc.getSetName(), gc.getRugVersion())) {
				Double.parseDouble(index);
			}
		}
		for (GrouperConfig2 gc : new GrouperConfig2DAO().find()) {
			for (String index : indexes(gc.getModel(), gc.getSetName(), gc.getRugVersion())) {
				Double.parseDouble(index);
			}
		}
		// Oak has no options of its own, so every list here comes from facility all; the empty
		// State list shows that no default State RUG-III option applies.
		assertEquals(Arrays.asList("e01medicarerugiv66", "e01medicarerugiv66mcar2", "e01medicarerugiv66mcar3"), GrouperForm.applicableSets_withVars(oak.getId()));
		assertEquals(Arrays.asList("m01medicarerugiii44"), Grouper2Form.applicableSets_WithType(oak.getId(), "M"));
		assertEquals(Collections.emptyList(), Grouper2Form.applicableSets_WithType(oak.getId(), "S"));
	}

	@Test
	void theGrouperLibraryGroupsARecordWithTheIndexesOfTheSet() throws Exception {
		// A record padded with spaces to 3687 characters and ended by %; the RUG-IV call gets it
		// with a line separator appended, the PDPM call without.
		String record = StringUtils.rightPad("MDSNC 1.00", 3687) + "%";
		List<String> cmi = indexes("66 Group", "E01", "IV");
		Properties rug = CallRugDll.getRugIV(record + System.getProperty("line.separator"), "66", "MCARE", cmi);
		assertEquals("0", rug.getProperty("nError"));
		// the index-maximizing group is the hierarchical one or one of higher index
		int hier = Integer.parseInt(rug.getProperty("nRugHier"));
		int max = Integer.parseInt(rug.getProperty("nRugMax"));
		// Group numbers are 1-based positions in the index list, hence the max - 1 and hier - 1
		// lookups below.
		assertTrue(hier > 0 && max > 0 && max <= cmi.size(), rug.toString());
		assertTrue(Double.parseDouble(cmi.get(max - 1)) >= Double.parseDouble(cmi.get(hier - 1)), rug.toString());
		// The group code is R plus two letters from max - 1 in base 26; e.g. max 1 gives RAA and
		// max 27 gives RBA.
		assertEquals("R" + (char) ('A' + (max - 1) / 26) + (char) ('A' + (max - 1) % 26), rug.getProperty("sRugMax"));
		// the index of each group is returned with it
		assertEquals(Double.parseDouble(cmi.get(max - 1)), Double.parseDouble(rug.getProperty("nCmiValueMax")), rug.toString());
		assertEquals(Double.parseDouble(cmi.get(hier - 1)), Double.parseDouble(rug.getProperty("nCmiValueHier")), rug.toString());

		Properties pdpm = CallRugDll.getPDPMGrouper(record, new Properties());
		assertEquals("0", pdpm.getProperty("errorcode"));
		// Four letters from A to P followed by a digit from 1 to 9.
		assertTrue(pdpm.getProperty("HIPPSCode").matches("[A-P]{4}[1-9]"), pdpm.toString());
		// the groups of an earlier run in the record (Z0100A) change nothing, an answer does
		String grouped = record.substring(0, 536) + "KDGO5" + record.substring(541);
		assertEquals(rug, CallRugDll.getRugIV(grouped + System.getProperty("line.separator"), "66", "MCARE", cmi));
		String hipps = pdpm.getProperty("HIPPSCode");
		assertEquals(hipps, CallRugDll.getPDPMGrouper(grouped, new Properties()).getProperty("HIPPSCode"));
		// Two characters from offset 519 are changed, and the HIPPS code must then differ from the
		// first one.
		String answered = record.substring(0, 519) + "12" + record.substring(521);
		assertNotEquals(hipps, CallRugDll.getPDPMGrouper(answered, new Properties()).getProperty("HIPPSCode"));

		// An MDS 2.0 record of the export's record length, starting with B0 and blank otherwise.
		String mds2 = StringUtils.rightPad("B0", Export20.RECORD_LENGTH);
		Properties rug2 = CallRugDll.getMDS2RugIII(mds2, "44", "MCARE", indexes("44 Group", "M01", "III"));
		assertEquals("0", rug2.getProperty("iError"), rug2.toString());
		// sRugMax is trimmed first, so padding doesn't count toward its three characters.
		assertTrue(rug2.getProperty("sRugMax").trim().length() == 3, rug2.toString());
		// Seven characters from offset 262 are overwritten, and the result must equal the first
		// Properties in full.
		assertEquals(rug2, CallRugDll.getMDS2RugIII(mds2.substring(0, 262) + "RAB44ST" + mds2.substring(269), "44",
				"MCARE", indexes("44 Group", "M01", "III")));
	}

	@Test
	void anMds2AssessmentIsGroupedByItsFacilitysOptionsAndValidated() throws Exception {
		TestDatabase.nursingHome("Pine Hall", "PINE1", "MD", "3");
		String[] items = { "REC_ID", "B0", "SUB_REQ", "3", "FAC_ST", "MD", "FAC_ID", "PINE1", "AA1a", "CARL", "AA1c",
				"WEBB", "AA2", "1", "AA3", "19380101", "AA8a", "01", "AB1", "20080901", "A3a", "20081002", "DATA_END", "%" };
		Properties record = new Properties();
		// Items come as name and value pairs, so i steps by two.
		for (int i = 0; i < items.length; i += 2) {
			record.setProperty(items[i], items[i + 1]);
		}
		File file = File.createTempFile("mds2", ".txt");
		// The properties are laid out by the MDS2_NH_All layout at the export's record length and
		// written as the file to import.
		Files.writeString(file.toPath(), Export20.propToString(Export20.txtToArray("MDS2_NH_All.txt"), record,
				Export20.RECORD_LENGTH));
		new ImportTextFileRunnableWithProgress(file.getPath(), "", "", false, false, true, true, new ArrayList<String>())
				.run(new NullProgressMonitor());
		// The imported assessment is the first topic of version 2.0; get fails the test when the
		// import created none.
		Topic assessment = new TopicDAO().find().stream().filter(t -> "2.0".equals(t.getVersion())).findFirst().get();

		Shell shell = new Shell(Display.getDefault());
		// One shell serves both the calculation and the validation below and is disposed at the
		// end.
		Properties rug = RugsCalculator.calculateRug(assessment, "", shell);
		// the group of the library with its version, and the group with the HIPPS modifier
		assertEquals(rug.getProperty("sRugMax") + rug.getProperty("sRugsVersion"), rug.getProperty("T3MDCR"));
		assertTrue(rug.getProperty("T3MDCR").matches("R[A-Z]{2}ST"), rug.toString());
		assertEquals(rug.getProperty("T3MDCR"), rug.getProperty("43a"));
		assertEquals(rug.getProperty("sRugMax") + rug.getProperty("HM"), rug.getProperty("44"));

		// callTheVUT is expected to write this file in the working directory; deleting it makes
		// each run check a newly written one.
		File results = new File("Assessment_results.xml");
		RugsCalculator.callTheVUT(assessment.getId(), "2.0", shell);
		assertTrue(results.isFile());
		results.delete();
		shell.dispose();
	}

	/**
	 * Saves an NC assessment of version 3.0 for the resident, with A0310A 01, A0310B 99 and the
	 * given target date.
	 */
	private static Topic obraAssessment(Patient resident, String targetDate) throws Exception {
		Topic t = new Topic();
		t.setName("NC-Nursing home comprehensive");
		t.setTopicMeasure("NC");
		t.setVersion("3.0");
		t.setStatus("IN_USE");
		t.setPatient(resident);
		t.setTargetDate(new SimpleDateFormat("yyyy-MM-dd").parse(targetDate));
		Set<AssessmentDetermination> rfa = new HashSet<AssessmentDetermination>();
		for (String[] item : new String[][] { { "A0310A", "01" }, { "A0310B", "99" } }) {
			AssessmentDetermination ad = new AssessmentDetermination();
			ad.setQuestionCode(item[0]);
			ad.setName(item[1]);
			ad.setDescription(item[1]);
			rfa.add(ad);
		}
		t.setAssessmentDetermination(rfa);
		new TopicDAO().save(t);
		return t;
	}

	@Test
	void thePdpmObraFlagIsSetForTargetDatesInTheFacilitysRanges() throws Exception {
		SimpleDateFormat db = new SimpleDateFormat("yyyy-MM-dd");
		// Oak gets one flagged range covering the whole of 2021.
		new GrouperConfigPdpmDAO().save(new GrouperConfigPdpm(oak, true, db.parse("2021-01-01"), db.parse("2021-12-31")));
		Patient resident = new Patient();
		resident.setFirstName("Anna");
		resident.setLastName("Smith");
		resident.setBirthDate(db.parse("1940-03-12"));
		resident.setProvider(oak);
		new PatientDAO().save(resident);

		// A target date inside the range must give 1 and one after it 0, each read back from the
		// database.
		Topic inRange = obraAssessment(resident, "2021-03-01");
		new PdpmObraFlagCalculator().calculatePDPMOBRAFlag(inRange);
		assertEquals("1", new TopicDAO().find(inRange.getId()).getAnswerValue("STATE_PDPM_OBRA_CD"));

		Topic after = obraAssessment(resident, "2022-03-01");
		new PdpmObraFlagCalculator().calculatePDPMOBRAFlag(after);
		assertEquals("0", new TopicDAO().find(after.getId()).getAnswerValue("STATE_PDPM_OBRA_CD"));
	}
}
