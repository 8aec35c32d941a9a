package MDS3;

import MDS3.beelucid.Err;
import MDS3.beelucid.SpecTable;
import MDS3.beelucid.plugin.VisualBasic.CollectionOfclsValidationErrors;
import MDS3.beelucid.plugin.VisualBasic.clsValidationError;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Stand-in for the MDS 3.0 validation library (outside code that can't be had). It checks an XML
 * assessment (root ASSESSMENT, one element a item) against its own small table {@code spec.txt} beside
 * this class, and reports: a required item that is blank (missing, empty or "^") as -3702, a value not
 * in the item's codes as -3676 ("Invalid value for this item"), a value longer than the item allows as
 * -3853, and A0410 = 1 (no submission required) as -3707. Items not in the table are not checked.
 */
public class basMDS3Validation {

	private static List<SpecTable.Item> spec;

	private static Map<String, String> assessment = new HashMap<String, String>();

	/**
	 * Loads the stand-in's table; the folder named is not read.
	 *
	 * @param specDir the folder of the data specifications
	 */
	public static void LoadMDS3SpecCollections(String specDir) {
		spec = SpecTable.load(basMDS3Validation.class, "spec.txt");
	}

	/** Frees the table. */
	public static void UnloadMDS3Spec() {
		spec = null;
	}

	/**
	 * Reads the assessment to validate next.
	 *
	 * @param xml an XML assessment
	 */
	public static void LoadAssessmentDataFromIS(InputStream xml) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = factory.newDocumentBuilder().parse(xml);
			Map<String, String> items = new HashMap<String, String>();
			for (Node n = doc.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					items.put(n.getNodeName(), n.getTextContent().trim());
				}
			}
			assessment = items;
		} catch (Exception e) {
			Err.Description = "Unable to read the assessment: " + e;
			throw new IllegalStateException(Err.Description, e);
		}
	}

	/**
	 * Validates the assessment last read.
	 *
	 * @param errors holder whose element 0 receives the findings
	 */
	public static void ValidateMDS3Data(CollectionOfclsValidationErrors[] errors) {
		if (spec == null) {
			LoadMDS3SpecCollections("");
		}
		CollectionOfclsValidationErrors found = new CollectionOfclsValidationErrors();
		for (SpecTable.Item item : spec) {
			String value = assessment.getOrDefault(item.name, "");
			if (value.isEmpty() || "^".equals(value)) {
				if (item.required) {
					found.Add(new clsValidationError("ERROR", item.name, value, "-3702",
							"Required item is blank: " + item.name));
				}
			} else if (value.length() > item.last - item.first + 1) {
				found.Add(new clsValidationError("ERROR", item.name, value, "-3853",
						"Value is longer than " + (item.last - item.first + 1) + " characters"));
			} else if (!item.codes.isEmpty() && !item.codes.contains(value)) {
				found.Add(new clsValidationError("ERROR", item.name, value, "-3676", "Invalid value for this item"));
			} else if ("A0410".equals(item.name) && "1".equals(value)) {
				found.Add(new clsValidationError("ERROR", item.name, value, "-3707",
						"The record is not required to be submitted"));
			}
		}
		errors[0] = found;
	}

	/**
	 * Validates an XML assessment file and writes the findings to {@code <name>_results.xml}.
	 *
	 * @param xmlFileName the assessment file
	 * @param outputDir the folder for the results file
	 * @param specDir the folder of the data specifications (not read)
	 * @param fullSummary not used by the stand-in
	 * @param detail not used by the stand-in
	 */
	public static void ProcessMDS3File(String xmlFileName, String outputDir, String specDir, boolean fullSummary,
			boolean detail) {
		try (InputStream in = new FileInputStream(xmlFileName)) {
			LoadAssessmentDataFromIS(in);
		} catch (IOException e) {
			Err.Description = "Unable to read " + xmlFileName + ": " + e;
			throw new IllegalStateException(Err.Description, e);
		}
		CollectionOfclsValidationErrors[] errors = new CollectionOfclsValidationErrors[1];
		ValidateMDS3Data(errors);
		String name = new File(xmlFileName).getName().replaceFirst("(?i)\\.xml$", "");
		SpecTable.writeResults(errors[0], new File(outputDir, name + "_results.xml"));
	}
}
