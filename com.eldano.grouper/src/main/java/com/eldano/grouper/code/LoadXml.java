/*
 * Turns the direct child elements of an XML root into Properties, mapping each child's name to its
 * text. The input can be a stream, which gets parsed here, or an already parsed JDOM Document.
 * Both methods skip any element whose trimmed text is "^". A repeated name keeps the last value,
 * because setProperty overwrites.
 */
package com.eldano.grouper.code;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;

import org.jdom.Content;
import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class LoadXml {

	/**
	 * If parsing fails, the JDOMException or IOException is printed and the empty Properties is
	 * returned.
	 */
	public static Properties loadXMLAsProperties(InputStream xmlFile) {
		Properties p = new Properties();

		SAXBuilder builder = new SAXBuilder();
		// external entities are not resolved
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

		try {
			Document doc = builder.build(xmlFile);
			@SuppressWarnings("unchecked")
			Iterator<Content> it = doc.getRootElement().getContent().iterator();
			while (it.hasNext()) {

				Object o = it.next();

				if (o instanceof org.jdom.Element) {

					String name = ((org.jdom.Element) o).getName();
					// getText gives only the element's own text, so text inside nested child
					// elements is not included.
					String valu = ((org.jdom.Element) o).getText();
					
					// For example, " ^ " trims to "^" and is skipped, while an empty element is
					// stored as an empty string.
					if (!valu.trim().equals("^")) {
						p.setProperty(name, valu);
					}


				}

			}

		} catch (JDOMException e) {

			e.printStackTrace();
		}

		catch (IOException e) {

			e.printStackTrace();
		}

		return p;

	}
	
	/**
	 * No parsing happens here, so no checked exception is handled; the caller owns and supplies
	 * the built document.
	 */
	public static Properties loadXMLAsPropertiesFromDocument(Document doc) {
		Properties p = new Properties();

		@SuppressWarnings("unchecked")
		Iterator<Content> it = doc.getRootElement().getContent().iterator();
		while (it.hasNext()) {
			
			Object o = it.next();
			
			if (o instanceof org.jdom.Element) {
				
				String name = ((org.jdom.Element) o).getName();
				String valu = ((org.jdom.Element) o).getText();
				
				if (!valu.trim().equals("^")) {
					p.setProperty(name, valu);
				}
				
				
			}
			
		}
		
		return p;
		
	}
}
