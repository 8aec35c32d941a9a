package com.eldano.importexport.code;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.util.ProjectUtils;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class IO {
	/**
	     This method attempts to add a dummy entry into a zip file.
	             in:  xmlOutputFile (ZipOutputStream) = [output] the ZipOutputStream encapsulating the target file.
	*/
	public static void addDummyEntry(ZipOutputStream xmlOutputFile) {
		try {
			xmlOutputFile.putNextEntry(new ZipEntry("null.xml"));
			XMLOutputter serializer = new XMLOutputter(Format.getPrettyFormat());
			Element root = new Element("1");
			Document doc = new Document(root);
			Element dummyEl = new Element("2");
			dummyEl.setText("3");
			root.addContent(dummyEl);
			serializer.output(doc, xmlOutputFile);
			xmlOutputFile.closeEntry();
		} catch (Exception e) {
		}
	}

	/**
	     This method deletes a file.
	             in:  fileName (String) = [input] name of file to delete
	*/
	public static void deleteFile(String fileName) {
		File f = new File(fileName);
		try {
			// The boolean result of delete is ignored, so a file that could not be removed is not
			// reported.
			f.delete();
		} catch (Exception e) {
		}
	}

	/**
	     This method writes out an assessment or an exposed file to a single xml file in the workspace.
	             in:  assID (String) = assessment ID
	             out: (ExportReturnResult) = encapsulation of results
	*/
	public static ExportReturnResult xmlInputStream(String assID) {
		ExportReturnResult result = new ExportReturnResult();
		// This list is never filled here, so the result always carries an empty list of length
		// errors.
		ArrayList<String> lengthErrors = new ArrayList<String>();
		Calendar calendar = new GregorianCalendar();
		Integer day = calendar.get(Calendar.DAY_OF_YEAR);
		Integer hour = calendar.get(Calendar.HOUR);
		Integer minute = calendar.get(Calendar.MINUTE);
		Integer second = calendar.get(Calendar.SECOND);
		// Same non-padded 12-hour stamp as in Export, so two exports within the same second, or at
		// times that give the same text, write to the same file.
		String theTime = day.toString() + "_" + hour.toString() + minute.toString() + second.toString();
		String xmlFileName = "Assessment" + theTime + ".xml";
		String workspace = ProjectUtils.getWorkspacePath();
		// Plain concatenation, so the workspace path must already end with a separator.
		xmlFileName = workspace + xmlFileName;
		result.setLocation(xmlFileName);
		try {
			//For all the select elements in the assessment.

			Properties prop = Processor.processFile(assID);
			Element root = new Element("ASSESSMENT");
			Document doc = new Document(root);
			String tagName = "";
			String finalVal = "";
			String theValue = "";
			Element tagElement = null;
			for (Enumeration<?> it = prop.keys(); it.hasMoreElements();) {
				tagName = it.nextElement().toString();
				tagElement = new Element(tagName);
				theValue = prop.getProperty(tagName);
				finalVal = theValue;
				tagElement.setText(finalVal);
				root.addContent(tagElement);
			}
			//Write the xml to a file.
			OutputStream xmlOutputFile = new FileOutputStream(xmlFileName);
			XMLOutputter serializer = new XMLOutputter(Format.getPrettyFormat());
			serializer.output(doc, xmlOutputFile);
			// close is skipped if serializing throws, and the stream is left open.
			xmlOutputFile.close();
		} catch (Exception e) {
			ExceptionHandler.handleException(e, true);
		}
		result.setLengthErrors(lengthErrors);
		return result;
	}

}
