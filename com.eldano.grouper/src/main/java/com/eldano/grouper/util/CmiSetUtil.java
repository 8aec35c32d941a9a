/*
 * Converts XML between streams or strings and JDOM Documents, and stores the pretty-printed text
 * as the CmiSet of CmiCustom records keyed by a string through CmiCustomDAO. Both parsers turn off
 * external general and parameter entities. Errors are logged and printed but never rethrown, so
 * callers see a null Document or a store that did nothing. Reading goes through
 * getCMIXMLfromDatabase, which parses the stored text with the string parser.
 */
package com.eldano.grouper.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.brinorel.cart.dao.CmiCustomDAO;
import org.brinorel.cart.dao.dt.CmiCustom;
import org.brinorel.qms.util.LogUtils;
import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class CmiSetUtil {

	/**
	 * Returns null when the stream cannot be read or is not well-formed XML.
	 */
	public static Document createJDOMDocument(InputStream in){

		SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc = null;

		try {
			doc = builder.build(in);
		} catch (JDOMException e) {
			LogUtils.log("JDOMException putting XML into database", "ERROR", e);
			e.printStackTrace();
		} catch (IOException e) {
			LogUtils.log("IOException putting XML into database", "ERROR", e);
			e.printStackTrace();
		}
		
		return doc;
	}
	

	/**
	 * Every pair of spaces and every CRLF is removed before parsing, which drops indentation
	 * between tags but also changes text content: "a   b" with three spaces becomes "a b". Returns
	 * null on any parse or read failure.
	 */
	public static Document createJDOMDocument(String in){

		SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		in = in.replaceAll("  ", "");
		in = in.replaceAll("\r\n", "");
		Document doc = null;

		try {
			doc = builder.build(new StringReader(in));
		} catch (IOException e) {
			LogUtils.log("IOException", "ERROR", e);
			e.printStackTrace();
			return null;
		} catch (JDOMException e) {
			LogUtils.log("JDOMException", "ERROR", e);
			e.printStackTrace();
			return null;
		}
		
		return doc;
	}
	
	/**
	 * Changes the CmiSet of an existing record; any exception from the lookup or the save is only
	 * logged.
	 */
	public static void updateCMIXMLinDatabase(String key, Document doc ){
		
		XMLOutputter serializer = new XMLOutputter(Format.getPrettyFormat());
		String data = serializer.outputString(doc);

		CmiCustomDAO ccDAO = new CmiCustomDAO();
		
		try {
			CmiCustom cc = ccDAO.find(key);
			cc.setCmiSet(data);
			ccDAO.save(cc);
		} catch (Exception e) {
			LogUtils.log("Error updating XML into database", "ERROR", e);
			e.printStackTrace();	
		}
	}

	/**
	 * The stream is parsed first, and the result, possibly null, goes to the Document overload.
	 */
	public static void putCMIXMLinDatabase(String key, InputStream in){

		Document doc = createJDOMDocument(in);
		putCMIXMLinDatabase(key, doc);

	}
	
	/**
	 * Builds a new record with the key as its id and the pretty-printed XML as its CmiSet, then
	 * saves it.
	 */
	public static void putCMIXMLinDatabase(String key, Document doc ){
		XMLOutputter serializer = new XMLOutputter(Format.getPrettyFormat());
		String data = serializer.outputString(doc);
	
		CmiCustomDAO ccDAO = new CmiCustomDAO();
	
		CmiCustom cc = new CmiCustom();
		cc.setId(key);
		cc.setCmiSet(data);
		
		try {
			ccDAO.save(cc);
		} catch (Exception e) {
			LogUtils.log("Error putting XML into database", "ERROR", e);
			e.printStackTrace();	
		}
	}
	
	public static void deleteCMIXMLfromDatabase(String key){

		CmiCustomDAO ccDAO = new CmiCustomDAO();

		try {
			// The DAO takes an array of keys; here it holds just one.
			ccDAO.delete(new String[] {key});
		} catch (Exception e) {
			LogUtils.log("Error deleting XML from database", "ERROR", e);
			e.printStackTrace();
		}
		
	}
	


	/**
	 * Returns null when the stored text is null or empty, when parsing fails, or when any
	 * exception occurs during the lookup.
	 */
	public static Document getCMIXMLfromDatabase(String key){

		CmiCustomDAO ccDAO = new CmiCustomDAO();

		try {
			CmiCustom cc = ccDAO.find(key);
			Document doc = null;
			String cmiCustom = cc.getCmiSetAsString();
			if (cmiCustom != null && !cmiCustom.equals(""))
				doc = createJDOMDocument(cmiCustom);
			return doc;
		} catch (Exception e) {
			LogUtils.log("Error deleting XML from database", "ERROR", e);
			e.printStackTrace();
		}
		
		return null;
	}

}
