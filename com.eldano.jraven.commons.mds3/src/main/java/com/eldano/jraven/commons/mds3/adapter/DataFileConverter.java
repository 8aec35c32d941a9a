package com.eldano.jraven.commons.mds3.adapter;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Assert;
import org.brinorel.cart.exception.ExceptionHandler;
import org.brinorel.qms.util.LogUtils;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import com.eldano.jraven.commons.mds3.i18n.internal.Messages;

/**
 * A class to pick apart a single-line mds3 data file into individual xml
 * files.
 * 
 */
public class DataFileConverter {

	/**
	 * Creates a zip of XML files from a single MDS3 flat data file (*.txt).
	 * 
	 * @param sFileName
	 *            - the MDS3 flat file to use for the conversion
	 * @param useUserFacID
	 *            - whether a blank FAC_ID is replaced by the selected one
	 * @param selectedFacID
	 *            - the facility id to use for blank FAC_ID values
	 * @return - the file path and name of the resulting file, or an empty
	 *         string if it could not be written
	 */
	public String toXML(String sFileName, boolean useUserFacID, String selectedFacID) {

		// Setup file name:
		Assert.isNotNull(sFileName);
		// Timestamp keeps each run's zip name distinct in the workspace root, e.g.
		// Assessments_1700000000000.zip.
		String theTime = String.valueOf(System.currentTimeMillis());
		String fileOut = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile().getAbsolutePath()
				+ File.separator + "Assessments_" + theTime + ".zip";
		// Any failure while reading, converting or writing is logged and turns the return value
		// into an empty string instead of propagating.
		try {
			// The positions resource is read from the classpath; each line has the form
			// TAG#start#end and defines one field of a record.
			try (final BufferedReader input = new BufferedReader(new InputStreamReader(new FileInputStream(new File(sFileName)))); final BufferedReader zipPositions = new BufferedReader(new InputStreamReader(org.brinorel.cart.resources.ResourcesPlugin.class.getResourceAsStream("/JRAVEN/MDS3FlatFilePositions.txt")));
				final ZipOutputStream out = new ZipOutputStream(
						new BufferedOutputStream(new FileOutputStream(fileOut)));) {
				// The whole position table is loaded before any data line, because every data line
				// is sliced with the same table.
				List<String> txtArray = new ArrayList<String>();
				String line = null;
				while ((line = zipPositions.readLine()) != null) {
					txtArray.add(line);
				}
				// character position of where each answer starts, and
				// the program will read the following
				// answer at each position and construct XML elements
				String inputline = null;
				// Zero-based line counter; it becomes part of each entry name, so entries stay
				// unique within one zip.
				int cnt = 0;
				// loop through each line and create xml
				while ((inputline = input.readLine()) != null) {
					// Lines that are not full records are reported by createXML; they advance the
					// counter too, so entry numbers are line numbers.
					createXML(cnt, inputline, out, txtArray, useUserFacID, selectedFacID);
					cnt++;
				}
			}
		} catch (Exception e) {

			LogUtils.log(MessageFormat.format("Unable to write {0}.", fileOut), getClass().getName(), e);
			fileOut = "";
		}
		return fileOut;
	}

	/**
	 * This method will construct the XML document and can create multiple
	 * elements for the same tag if so specified.
	 * 
	 * @param cnt
	 *            - the file number
	 * @param itemText
	 *            - one line of the flat file
	 * @param outZip
	 *            - the zip stream
	 * @param txtArray
	 *            - the mds3 positioning array
	 */
	private static void createXML(int cnt, String itemText, ZipOutputStream outZip, List<String> txtArray,
			boolean useUserFac, String selectedFacID) {
		// Taken per record, so entries written in the same millisecond share a timestamp and
		// differ only by the counter.
		String theTime = String.valueOf(System.currentTimeMillis());
		// only lines of the expected record length are converted
		if (itemText.length() != 3688) {
			// Another line, unless blank, becomes an entry that is no assessment file, which the
			// import names in its report as skipped.
			if (StringUtils.isNotBlank(itemText)) {
				try {
					outZip.putNextEntry(new ZipEntry(MessageFormat.format(Messages.DataFileConverter_unreadLine_report_message,
							String.valueOf(cnt + 1), String.valueOf(itemText.length()), "3688")));
					outZip.closeEntry();
				} catch (IOException e) {
					ExceptionHandler.handleException(e, DataFileConverter.class.getName(), false);
				}
			}
			return;
		}
		// create the XML
		Element root = new Element("ASSESSMENT");
		Document doc = new Document(root);
		int txtArrSz = txtArray.size();
		for (int i = 0; i < txtArrSz; i++) {
			// A table line like "A0500A#10#21" gives tag A0500A and characters 10 through 21
			// (one-based, inclusive), read below as substring(9, 21).
			String[] parts = txtArray.get(i).split("[#]");
			// A malformed table line throws here, which aborts the whole conversion through
			// toXML's catch.
			int startPoint = Integer.valueOf(parts[1]);
			int endPoint = Integer.valueOf(parts[2]);
			String tagName = parts[0];
			// extract the field's characters from the line
			String theValue = Mid(itemText, startPoint - 1, endPoint);
			// strip
			if (StringUtils.isBlank(StringUtils.stripToEmpty(theValue))) {
				// A field of only whitespace counts as empty, so FAC_ID can be substituted when
				// the user asked for it.
				theValue = "";
				if (StringUtils.equals("FAC_ID", tagName) && useUserFac) {
					theValue = selectedFacID;
				}
			}
			// if value is blank or all *, do not include in the file.
			if ((StringUtils.length(theValue) == 0 || !StringUtils.containsOnly(theValue, "*"))
					&& !StringUtils.isBlank(theValue)) {
				Element element = new Element(tagName);
				element.setText(theValue);
				root.addContent(element);
			}
		}
		// set file names
		try {
			// Entry names are one-based: the first line becomes Assessment1_<time>.xml.
			outZip.putNextEntry(new ZipEntry("Assessment" + (cnt + 1) + "_" + theTime + ".xml"));
			// write to zip
			XMLOutputter serializer = new XMLOutputter(Format.getPrettyFormat());
			serializer.output(doc, outZip);
			// close each entry
			outZip.closeEntry();
		} catch (IOException e) {
			// A write failure for one record is reported and skipped; later records are still
			// written to the same zip.
			ExceptionHandler.handleException(e, DataFileConverter.class.getName(), false);
		}
	}

	/**
	 * start is a zero-based inclusive index and end an exclusive index, matching String.substring.
	 */
	private static String Mid(String text, int start, int end) {
		String results = "";
		if (text.length() < end) {
			results = text.substring(start, text.length());
		} else {
			results = text.substring(start, end);
		}
		return results;
	}
}
