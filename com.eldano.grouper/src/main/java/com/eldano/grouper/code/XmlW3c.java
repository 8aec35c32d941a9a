/*
 * Keeps a parsed DOM document in shared static fields and reads text values from it by tag name.
 * createCMI sets these fields before it calls cmi_getTag, so a lookup always sees the document
 * parsed last.
 */
package com.eldano.grouper.code;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlW3c {
	public static DocumentBuilderFactory docBuilderFactory;
	public static DocumentBuilder docBuilder;
	public static Document doc;

	/**
	 * Walks every element in document order and takes the text of the first descendant named
	 * itemName; the first element without one throws and ends the walk. For <S><A>1.5</A></S> and
	 * "A", S yields "1.5", then A has no A inside it, so "1.5" is returned. A tag that is not
	 * present gives "".
	 */
	public static String cmi_getTag(String itemName) {
		String returnable = "";
		try {
			doc.getDocumentElement().normalize();
			NodeList listOfItems = doc.getElementsByTagName("*");
			for(int s=0; s<listOfItems.getLength() ; s++){
				Node firstItemNode = listOfItems.item(s);
				if(firstItemNode.getNodeType() == Node.ELEMENT_NODE){
					Element firstItemElement = (Element)firstItemNode;
					NodeList firstNameList = firstItemElement.getElementsByTagName(itemName);
					Element firstNameElement = (Element)firstNameList.item(0);
					NodeList textFNList = firstNameElement.getChildNodes();
					returnable = textFNList.item(0).getNodeValue().trim();
				}	//end of if clause
			}
		} catch (Exception e) {
			// A failed lookup keeps the last value found
		}
		return returnable;
	}
}
