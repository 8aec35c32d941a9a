package com.eldano.jraven.datatransfer.helpers;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.brinorel.qms.util.LogUtils;

/**
 * Utility class to load XML data into a Map of value object.
 */
public class LoadXMLFile {
  /**
   * Utility class to help load and map the options into a Map object.
   * 
   * @param xmlFile Handle to the XML file input stream.
   * @return Map containing the option fields and values.
   */
  public static Map<String, String> loadXMLAsMap(final InputStream xmlFile) {
    // The result is returned even when parsing fails part way, so it may hold only the entries
    // read before the error.
    Map<String, String> result = new HashMap<String, String>();

    try {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      // do not resolve external entities
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      SAXParser parser = factory.newSAXParser();
      parser.parse(xmlFile, new ImportXMLDefaultHandler(result));
    }
    catch (final Exception e) {
      // Any failure is logged and swallowed; callers cannot tell a bad file from an empty one.
      LogUtils.log(MessageFormat.format("Unable to load the XML file {0} into the properties structure.",
            xmlFile.toString()), LoadXMLFile.class.getName(), e);
    }

    return result;
  }
}
