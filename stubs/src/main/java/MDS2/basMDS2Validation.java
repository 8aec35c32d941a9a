package MDS2;

import MDS3.beelucid.SpecTable;
import MDS3.beelucid.plugin.VisualBasic.CollectionOfclsMDS2ValidationErrors;
import MDS3.beelucid.plugin.VisualBasic.clsValidationError;

import java.io.File;
import java.util.List;

/**
 * Stand-in for the MDS 2.0 validation library (outside code that can't be had). It checks a fixed-width
 * record against its own small table {@code spec.txt} beside this class and reports: a record that is
 * not {@value #RECORD_LENGTH} characters long as -1000, a required item that is blank as -2010
 * ("Required field missing") and a value not in the item's codes as -3514 ("Reference Check Failed").
 * Items not in the table are not checked; there are no state-specific checks.
 */
public class basMDS2Validation {

	/** The length of an MDS 2.0 record. */
	public static final int RECORD_LENGTH = 1812;

	private static List<SpecTable.Item> spec;

	private static String assessment = "";

	/**
	 * Loads the stand-in's table; the folder named is not read.
	 *
	 * @param specDir the folder of the data specifications
	 */
	public static void LoadMDS2SpecCollections(String specDir) {
		spec = SpecTable.load(basMDS2Validation.class, "spec.txt");
	}

	/** Frees the table. */
	public static void UnloadMDS2Spec() {
		spec = null;
	}

	/**
	 * Keeps the record to validate next.
	 *
	 * @param record a fixed-width MDS 2.0 record
	 */
	public static void LoadAssessmentDataFromFixedLengthString(String record) {
		assessment = record;
	}

	/**
	 * Validates the record last loaded.
	 *
	 * @param errors holder whose element 0 receives the findings
	 * @param lineNumber the record's line in its file
	 * @param stateCode the facility's state
	 * @param record the record, as loaded
	 */
	public static void ValidateMDS2Data(CollectionOfclsMDS2ValidationErrors[] errors, String lineNumber,
			String stateCode, String record) {
		if (spec == null) {
			LoadMDS2SpecCollections("");
		}
		CollectionOfclsMDS2ValidationErrors found = new CollectionOfclsMDS2ValidationErrors();
		if (assessment.length() != RECORD_LENGTH) {
			found.Add(new clsValidationError("ERROR", "RECORD", String.valueOf(assessment.length()), "-1000",
					"Record length is " + assessment.length() + " characters; expected " + RECORD_LENGTH));
		}
		for (SpecTable.Item item : spec) {
			String value = assessment.length() < item.last ? "" : assessment.substring(item.first - 1, item.last).trim();
			if (value.isEmpty()) {
				if (item.required) {
					found.Add(new clsValidationError("ERROR", item.name, value, "-2010",
							"Required field missing: " + item.name));
				}
			} else if (!item.codes.isEmpty() && !item.codes.contains(value)) {
				found.Add(new clsValidationError("ERROR", item.name, value, "-3514", "Reference Check Failed for: "
						+ item.name + "='" + value + "'; Expected: in (" + String.join(",", item.codes) + ")"));
			}
		}
		errors[0] = found;
	}

	/**
	 * Validates a record and writes the findings to {@code <output>.xml}.
	 *
	 * @param record a fixed-width MDS 2.0 record
	 * @param state the facility's state
	 * @param output the results file, without ".xml"
	 * @param specDir the folder of the data specifications (not read)
	 * @param printStatus not used by the stand-in
	 */
	public static void ProcessMDS2String(String record, String state, String output, String specDir,
			boolean printStatus) {
		LoadAssessmentDataFromFixedLengthString(record);
		CollectionOfclsMDS2ValidationErrors[] errors = new CollectionOfclsMDS2ValidationErrors[1];
		ValidateMDS2Data(errors, "1", state, record);
		SpecTable.writeResults(errors[0], new File(output + ".xml"));
	}
}
