package com.eldano.jraven.datatransfer.helpers;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Flattens an XML document into element-name to text pairs, ignoring nesting and attributes.
 */
public class ImportXMLDefaultHandler extends DefaultHandler {
  private String name = "";
  private String value = "";
  private Map<String, String> prop = null;

  public ImportXMLDefaultHandler(final Map<String, String> xmlData) {
    this.prop = xmlData;
  }

  @Override
  public void characters(final char[] ch, final int start, final int length)
        throws SAXException {
    // Character data is appended, since SAX may deliver an element's text in several chunks;
    // it is stripped when the element ends.
    this.value = this.value + new String(ch, start, length);
  }

  @Override
  public void endElement(final String uri, final String localName, final String qName)
        throws SAXException {
    this.value = StringUtils.stripToEmpty(this.value);

    // ignore asterisks (*)
    if (StringUtils.length(this.value) > 0 && StringUtils.containsOnly(this.value, "*")) {
      return;
    }

    // skip caret values and names that are already stored
    if (StringUtils.equals("^", value) || prop.containsKey(name)) {
      return;
    }

    // A parent element's end tag comes after its children; by then name holds the last child's
    // name, which is usually already stored, so the parent is skipped.
    prop.put(name, value);
  }

  @Override
  public void startElement(final String uri, final String localName,
        final String qName, final Attributes attributes) throws SAXException {
    // reset the value
    this.value = "";

    // grab the node
    this.name = qName;
  }
}
