package com.eldano.importexport.code;

import com.eldano.importexport.util.MDS3FlatFilePositions;
import com.eldano.importexport.util.SortedProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.swt.widgets.Shell;
import org.brinorel.cart.dao.ExportsDAO;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.util.LogUtils;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class Export {
	static final ExportsDAO eDAO = new ExportsDAO();
	public static int expFileCount = 0;

	/** Method: exportToTXT(Writer output, ExportData data2Export, int cnt)
	     This method Writes an assessment or an exposed file to a txt flat file.
	     Mapping of xml tags and data values is done via MDS3FlatFilePositions.java.
	             in:  output (Writer) = [output] file for the results assessment data.
	                  data2Export (ExportData) = [ExportData] class for assessment or exposed file.
	                  cnt (int) = [incremental] counter for number of assessments/exposed file processed.
	             out: (String) = [String] the ID of the exported assessment.
	 */
	public static String exportToTXT(Writer output, ExportData data2Export, int cnt) throws InterruptedException {
		MDS3FlatFilePositions filePositions = new MDS3FlatFilePositions();
		String assessID = data2Export.getID();

		try {
			//Whether the assessment is written out.
			boolean cancel = true;
			SortedProperties prop = Processor.processFile(assessID);
			// Builds a record of 3687 spaces followed by a '%' marker, 3688 characters in all,
			// which every field is then written into by position.
			String chrLength = String.format("%-3687s", "");
			chrLength += "%";
			String tagName = "";
			String finalVal = "";

			for (Enumeration<?> it = prop.keys(); it.hasMoreElements();) {
				tagName = it.nextElement().toString();
				int startPoint = filePositions.getStart(tagName);
				int endPoint = filePositions.getEnd(tagName);
				finalVal = prop.getProperty(tagName);
				// Positions from MDS3FlatFilePositions are 1-based, so the start is shifted down
				// by one.
				chrLength = Formatter.replaceCharAt(chrLength, startPoint - 1, endPoint, finalVal);
			}
			// cancel is never set to false here, so every processed assessment is written and
			// counted.
			if (cancel) {
				output.write(chrLength.toString() + System.getProperty("line.separator"));
				// expFileCount is static and shared across calls; it is only ever incremented
				// here.
				expFileCount++;
			}
		} catch (Exception e) {
			assessID = null;
			// Any failure, including a write error, is rethrown as InterruptedException with only
			// the message, and the original stack trace is lost.
			throw new InterruptedException(e.getMessage());
		}
		return assessID;
	}

	/** Method: exportToXML(ZipOutputStream xmlOutputFile, ExportData data2Export, int cnt)
	     This method Writes an assessment or an exposed file as an xml entry into a zip file.
	             in:  xmlOutputFile (ZipOutputStream) = [output] file for the results assessment data.
	                  data2Export (ExportData) = [ExportData] class for assessment or exposed file.
	                  cnt (int) = [incremental] counter for number of assessments/exposed file processed.
	             out: (String) = [String] the ID of the exported assessment.
	*/
	public static String exportToXML(ZipOutputStream xmlOutputFile, ExportData data2Export, int cnt) throws InterruptedException {
		String assID = data2Export.getID();
		try {
			Calendar calendar = new GregorianCalendar();
			Integer day = calendar.get(Calendar.DAY_OF_YEAR);
			Integer hour = calendar.get(Calendar.HOUR);
			Integer minute = calendar.get(Calendar.MINUTE);
			Integer second = calendar.get(Calendar.SECOND);
			// Hour is on the 12-hour clock and no part is zero-padded, so 9:05:07 on day 40 gives
			// "40_957", and different times can give the same text.
			String theTime = day.toString() + "_" + hour.toString() + minute.toString() + second.toString();
			//Whether the assessment is written out.
			boolean cancel = true;
			SortedProperties prop = Processor.processFile(assID);
			Element root = new Element("ASSESSMENT");
			Document doc = new Document(root);
			String tagName = "";
			String finalVal = "";
			String xmlFileName = "";
			Element tagElement = null;

			for (Enumeration<?> it = prop.keys(); it.hasMoreElements();) {
				tagName = it.nextElement().toString();
				tagElement = new Element(tagName);
				finalVal = prop.getProperty(tagName);
				tagElement.setText(finalVal);
				root.addContent(tagElement);
			}
			if (cancel) {
				// cnt is zero-based, so the first assessment becomes "Assessment1_...".
				Integer assessmentNum = cnt + 1;
				xmlFileName = "Assessment" + assessmentNum.toString() + "_" + theTime + ".xml";
				// Entry names must be unique in one zip; the number from cnt is what keeps them
				// apart when two entries share the same time text.
				xmlOutputFile.putNextEntry(new ZipEntry(xmlFileName));
				XMLOutputter serializer = new XMLOutputter(Format.getPrettyFormat());
				serializer.output(doc, xmlOutputFile);
				xmlOutputFile.closeEntry();
				expFileCount++;
			} else {
				xmlOutputFile.closeEntry();
			}
		} catch (Exception e) {
			assID = null;
			// If nothing has been written yet, a placeholder entry is added before the stream is
			// closed, so the zip does not end up with no entries.
			if (expFileCount == 0) {
				IO.addDummyEntry(xmlOutputFile);
			}
			try {
				// The zip is closed here on failure, so the caller must not keep writing entries
				// after catching the exception.
				xmlOutputFile.close();
			} catch (IOException ex) {

			}
			ExceptionHandler.handleException(e, Export.class.getName(), false);
			throw new InterruptedException(e.getMessage());
		}
		return assID;
	}

	public static void exportSingleXML(String assID, Shell shell) {
		OutputStream xmlOutputFile = null;
		try {
			File f = new File("Assessment.xml");
			// A stale Assessment.xml is removed first; failure to delete is only logged, and the
			// new stream then overwrites the file anyway.
			if (f.exists() && !f.delete()) {
				LogUtils.log("Unable to delete file Assessment.xml", Export.class.getPackage().getName());
			}
			Properties prop = Processor.processFile(assID);
			Element root = new Element("ASSESSMENT");
			Document doc = new Document(root);
			String tagName = "";
			String finalVal = "";
			String theValue = "";
			Element tagElement = null;
			//For all the select elements in the assessment.
			for (Enumeration<?> it = prop.keys(); it.hasMoreElements();) {
				tagName = it.nextElement().toString();
				if (tagName.contains(",")) {
					LogUtils.log("Error in tag name: " + tagName, "EC");
				}
				// Commas are stripped from tag names before the element is built, so they are not
				// passed into the element name.
				tagElement = new Element(tagName.replace(",", ""));
				theValue = prop.getProperty(tagName);
				finalVal = theValue;
				tagElement.setText(finalVal);
				root.addContent(tagElement);
			}
			//Write the xml to a file.
			xmlOutputFile = new FileOutputStream("Assessment.xml");
			XMLOutputter serializer = new XMLOutputter(Format.getPrettyFormat());
			serializer.output(doc, xmlOutputFile);
		} catch (Exception e) {
			ExceptionHandler.handleException(e, true);
		} finally {
			if (xmlOutputFile != null) {
				try {
					xmlOutputFile.flush();
					xmlOutputFile.close();
				} catch (Exception e) {
					LogUtils.log("Unable to close assessment xml file.", Export.class.getPackage().getName(), e);
				}
			}
		}
	}

}
