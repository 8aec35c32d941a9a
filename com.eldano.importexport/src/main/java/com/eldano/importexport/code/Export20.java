package com.eldano.importexport.code;

import com.eldano.jraven.commons.mds2.adapter.DataFileConverter;
import com.eldano.jraven.commons.mds2.vut.DataSpecFactory;
import com.eldano.jraven.topic.state.AssessmentStatus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.widgets.Shell;
import org.brinorel.cart.dao.TopicDAO;
import org.brinorel.cart.dao.dt.Answer;
import org.brinorel.cart.dao.dt.Patient;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.util.LogUtils;

/**
 * Writes MDS 2.0 assessments as fixed-width records of {@value #RECORD_LENGTH} characters. The layout
 * files name each item with its first and last column (<code>ITEM#start#end</code>, 1-based); they are the
 * ones the MDS 2.0 import reads, beside {@link DataFileConverter}. A record holds the facility items of its
 * header, the resident's items and the assessment's answers.
 */
public class Export20 {

	/** The length of every record of an MDS 2.0 file. */
	public static final int RECORD_LENGTH = 1812;

	/** The number of assessments the current export has written. */
	public static int expFileCount = 0;

	private static final TopicDAO topicDao = new TopicDAO();

	/**
	 * @param layoutName the name of a layout file
	 * @return its lines, one item each
	 */
	public static List<String> txtToArray(String layoutName) {
		List<String> layout = new ArrayList<String>();
		// The leading slash makes the name absolute, so the layout is looked up from the root of
		// DataFileConverter's class loader, not from its package.
		InputStream in = DataFileConverter.class.getResourceAsStream("/" + layoutName);
		// A missing layout gives an empty list, and a record built from it is all spaces.
		if (in == null) {
			LogUtils.log("No layout " + layoutName, Export20.class.getName());
			return layout;
		}
		try (BufferedReader br = new BufferedReader(new InputStreamReader(in))) {
			String line = null;
			while ((line = br.readLine()) != null) {
				// Only lines with a '#' after their first character count as items, so blank lines
				// and lines that start with '#' are skipped.
				if (line.indexOf('#') > 0) {
					layout.add(line.trim());
				}
			}
		} catch (IOException e) {
			ExceptionHandler.handleException(e, Export20.class.getName(), false);
		}
		return layout;
	}

	/**
	 * Places each value at its columns in a blank record.
	 *
	 * @param layout the items and their columns
	 * @param prop the values by item
	 * @param length the length of the record
	 * @return the record
	 * @throws LengthException when a value is longer than its field
	 */
	public static String propToString(List<String> layout, Properties prop, int length) throws LengthException {
		List<String> errors = new ArrayList<String>();
		String record = toRecord(layout, prop, length, errors);
		// Only the first length error is thrown, and the record built with the cut values is
		// dropped.
		if (!errors.isEmpty()) {
			throw new LengthException(errors.get(0));
		}
		return record;
	}

	/**
	 * Values longer than their field are cut to it, and the item is named in errors.
	 */
	private static String toRecord(List<String> layout, Properties prop, int length, List<String> errors) {
		// The record starts as spaces, so items with no value stay blank.
		StringBuilder record = new StringBuilder(StringUtils.repeat(" ", length));
		for (String line : layout) {
			// Each line must hold the item, its start and its end. A line with fewer parts throws,
			// and non-numeric columns throw NumberFormatException.
			String[] parts = StringUtils.split(line, "#");
			String value = prop.getProperty(parts[0]);
			// An absent or empty value leaves its field blank and is never a length error.
			if (StringUtils.isEmpty(value)) {
				continue;
			}
			int start = Integer.parseInt(parts[1]);
			int end = Integer.parseInt(parts[2]);
			// Both columns are inclusive, so the width is end - start + 1; columns 10 to 19 give
			// 10 characters.
			if (value.length() > end - start + 1) {
				errors.add("Item " + parts[0] + ": the value " + value + " is longer than its " + (end - start + 1)
						+ " characters.");
				value = value.substring(0, end - start + 1);
			}
			// Columns are 1-based, hence start - 1. Replacing exactly the value's length keeps the
			// record's length while the field lies inside it, and a shorter value stays
			// left-aligned with spaces after it.
			record.replace(start - 1, start - 1 + value.length(), value);
		}
		return record.toString();
	}

	/**
	 * The header items of a file of the facility of the assessment's resident.
	 *
	 * @param assId the assessment
	 * @param testSub "P" for a product submission, "T" for a test
	 * @return the items by name; FACTYPE is NH or SWB
	 */
	public static Properties facHeader(String assId, String testSub) {
		Properties header = new Properties();
		try {
			// Any failure here, an unknown assessment included, is handled below and returns the
			// items set so far.
			Provider p = (Provider) topicDao.find(assId).getPatient().getProvider();
			// Only provider type "2" gives SWB; any other value, null included, gives NH.
			boolean nh = !StringUtils.equals("2", p.getProviderType());
			header.setProperty("FACTYPE", nh ? "NH" : "SWB");
			// The header record takes A0 or A3; assessmentItems replaces it with B0 or B3 for
			// assessment records.
			header.setProperty("REC_ID", nh ? "A0" : "A3");
			put(header, "N_PROV_ID", p.getFacilityNationalProviderId(), 10);
			put(header, "FED_ID", p.getFacilityCmsCertificationNumber(), 11);
			put(header, "ST_ID", p.getFacilityStateProviderNumber(), 15);
			put(header, "FAC_ID", p.getFacilityId(), 16);
			put(header, "FAC_NAME", p.getFacilityName(), 30);
			put(header, "FAC_ADDR_1", p.getFacilityAddress1(), 30);
			put(header, "FAC_ADDR_2", p.getFacilityAddress2(), 30);
			put(header, "FAC_CITY", p.getFacilityCity(), 20);
			put(header, "FAC_ST", p.getFacilityStateCode(), 2);
			put(header, "SUB_REQ", p.getSubmissionRequirement(), 1);
			put(header, "FAC_ZIP", p.getFacilityZipCode(), 11);
			put(header, "FAC_CNTCT", p.getFacilityContactPersonName(), 30);
			put(header, "FAC_PHONE", p.getFacilityContactPersonPhoneNumber(), 10);
			put(header, "FAC_EXTEN", p.getFacilityContactPersonPhoneExtension(), 5);
			put(header, "AGT_ID", p.getAgentFederalTaxId(), 9);
			put(header, "AGT_NAME", p.getAgentContactPersonName(), 30);
			put(header, "AGT_ADDR_1", p.getAgentAddress1(), 30);
			put(header, "AGT_CITY", p.getAgentCity(), 30);
			put(header, "AGT_ST", p.getAgentStateCode(), 2);
			put(header, "AGT_ZIP", p.getAgentZipCode(), 11);
			put(header, "AGT_PHONE", p.getAgentContactPersonPhoneNumber(), 10);
			put(header, "AGT_EXTEN", p.getAgentContactPersonPhoneExtension(), 5);
			header.setProperty("SFW_ID", "000000000");
			header.setProperty("SFW_NAME", "JRAVEN");
			header.setProperty("FILE_DT", new SimpleDateFormat("yyyyMMdd").format(new Date()));
			// An empty testSub leaves TEST_SW empty, so toRecord leaves its field blank.
			put(header, "TEST_SW", testSub, 1);
			header.setProperty("DATA_END", "%");
		} catch (Exception e) {
			ExceptionHandler.handleException(e, Export20.class.getName(), false);
		}
		return header;
	}

	private static void put(Properties prop, String item, String value, int width) {
		// Null becomes empty, then the value is upper-cased and cut to width, so " main st " with
		// width 30 gives "MAIN ST".
		prop.setProperty(item, StringUtils.left(StringUtils.upperCase(StringUtils.stripToEmpty(value)), width));
	}

	/**
	 * The items of an assessment's record: its facility's, its answers and its resident's.
	 */
	private static Properties assessmentItems(Topic t, Properties header) {
		Properties prop = new Properties();
		// Assessment records start from a copy of the header, so the facility items repeat in
		// every record and the header itself is not changed.
		prop.putAll(header);
		boolean nh = "NH".equals(header.getProperty("FACTYPE"));
		prop.setProperty("REC_ID", nh ? "B0" : "B3");
		// The SWB layout names the submission requirement SB_SUB_REQ; the NH layout keeps SUB_REQ.
		prop.setProperty(nh ? "SUB_REQ" : "SB_SUB_REQ", header.getProperty("SUB_REQ", ""));
		prop.remove("TEST_SW");
		SimpleDateFormat dataSpec = new SimpleDateFormat("yyyyMMdd");
		SimpleDateFormat display = new SimpleDateFormat("MM-dd-yyyy");
		// Parsing is strict, so a text like "02-30-1950" fails and is written as it is instead of
		// rolling into March.
		display.setLenient(false);
		// A later answer for the same item overwrites an earlier one. The space put before the
		// question code lets a code with no state prefix come out whole, so "X1" stays "X1".
		for (Answer ans : t.getAnswers()) {
			String value = StringUtils.stripToEmpty(ans.getName());
			// A matching answer is rewritten to the data-spec form, so "03-15-1950" becomes
			// "19500315".
			if (value.matches("\\d\\d-\\d\\d-\\d{4}")) {
				try {
					value = dataSpec.format(display.parse(value));
				} catch (java.text.ParseException e) {
					// not a date: written as it is
				}
			}
			// state items are named with the state code before the item
			prop.setProperty(StringUtils.substringAfterLast(" " + ans.getQuestionCode(), " "), value);
		}
		Patient pat = t.getPatient();
		String birth = pat.getBirthDate() == null ? "" : dataSpec.format(pat.getBirthDate());
		// The item names and the values below are parallel arrays and must stay in the same order.
		String[] items = nh ? new String[] { "AA1a", "AA1b", "AA1c", "AA1d", "AA2", "AA3", "AA5a", "AA5b", "AA7" }
				: new String[] { "1a", "1b", "1c", "1d", "2/GENDER_CD", "3", "7a", "7b", "8" };
		String[] values = { pat.getFirstName(), pat.getMiddleInitial(), pat.getLastName(), pat.getSuffix(),
				pat.getGenderCode(), birth, StringUtils.remove(pat.getSocialSecurityNumber(), '-'),
				pat.getMedicareNumber(), pat.getMedicaidNumber() };
		for (int i = 0; i < items.length; i++) {
			// Resident items are set after the answers, so they overwrite answers for the same
			// item.
			prop.setProperty(items[i], StringUtils.upperCase(StringUtils.stripToEmpty(values[i])));
		}
		return prop;
	}

	/**
	 * The record of an assessment, in the layout of its facility's type.
	 */
	private static String record(Topic t, Properties header, List<String> lengthErrors) {
		// A header without FACTYPE, as a failed facHeader leaves it, uses the SWB layout.
		String layout = "NH".equals(header.getProperty("FACTYPE")) ? "MDS2_NH_All.txt" : "MDS2_SWB_All.txt";
		return toRecord(txtToArray(layout), assessmentItems(t, header), RECORD_LENGTH, lengthErrors);
	}

	/**
	 * Validates an assessment's record and, when it has no fatal errors, writes it, marks the assessment
	 * exported and lists it under the batch.
	 *
	 * @param output the file
	 * @param batchId the export's batch
	 * @param data the assessment, with the header of its file
	 * @return the validation's findings
	 */
	public static Collection<String> exportMDS2Flatfile(Writer output, String batchId, ExportData data) {
		List<String> results = new ArrayList<String>();
		try {
			Topic t = topicDao.find(data.getID());
			// A header carried by the data is reused. Otherwise one is built for this assessment
			// with an empty TEST_SW.
			Properties header = data.getfacHeaderObj() != null ? data.getfacHeaderObj() : facHeader(data.getID(), "");
			List<String> lengthErrors = new ArrayList<String>();
			String record = record(t, header, lengthErrors);
			List<String> findings = new ArrayList<String>();
			// The record number given to validation is one past the count written so far, so it is
			// this record's place in the file if it is written.
			DataSpecFactory.getDataSpecCollections().Validate20AsmtString(findings, record, expFileCount + 1,
					header.getProperty("FAC_ST", ""), true);
			// Validation counts as fatal only when its last finding is exactly this text.
			boolean fatal = !findings.isEmpty() && findings.get(findings.size() - 1)
					.equals("Fatal Errors, setting status to " + AssessmentStatus.EDIT_ERRORS.toString());
			// A value cut to its field also keeps the record out of the file, even when validation
			// passes.
			if (fatal || !lengthErrors.isEmpty()) {
				data.setFailed(true);
				results.add("Validation Results for: " + Database.getNameFrom(data.getID()));
				results.addAll(findings);
				results.addAll(lengthErrors);
				results.add(" ");
				return results;
			}
			output.write(record + System.getProperty("line.separator"));
			// Only written records are counted, so a failed one takes no record number.
			expFileCount++;
			Map<String, Topic> topics = new HashMap<String, Topic>();
			topics.put(t.getId(), t);
			Map<String, ExportData> datas = new HashMap<String, ExportData>();
			datas.put(t.getId(), data);
			// batchId must parse as an int. This runs after the record is already in the file.
			Database.doExportedStatusUpdatesAndFirePropertyChange(topics, datas, Integer.parseInt(batchId));
		} catch (Exception e) {
			data.setFailed(true);
			ExceptionHandler.handleException(e, Export20.class.getName(), false);
			results.add(e.getMessage());
		}
		return results;
	}

	/**
	 * @param assId the assessment
	 * @param lengthErrors receives the items that did not fit their fields
	 * @return the assessment's record, or an empty text when it can't be read
	 */
	public static String exportSingleString(String assId, List<String> lengthErrors) {
		try {
			// The header is always built fresh here, with an empty TEST_SW.
			return record(topicDao.find(assId), facHeader(assId, ""), lengthErrors);
		} catch (Exception e) {
			ExceptionHandler.handleException(e, Export20.class.getName(), false);
			return "";
		}
	}

	/**
	 * @param assId the assessment
	 * @param shell the window that reports a failure
	 * @return the assessment's record, or an empty text when it can't be read
	 */
	public static String exportSingleTXT(String assId, Shell shell) {
		List<String> lengthErrors = new ArrayList<String>();
		String record = exportSingleString(assId, lengthErrors);
		// Length errors are only logged; the record with its cut values is still returned.
		for (String error : lengthErrors) {
			LogUtils.log(error, Export20.class.getName());
		}
		return record;
	}
}
