package com.obrono.intelli.zoolz_inteli_apis;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads the XML replies of the server for the API classes: parseXML turns the reply text into a
 * DOM document and getValue reads the text of one element below a parent.
 */
public class BaseParser {

    public BaseParser() {
    }

    /**
     * Returns null when the text is null, empty or not well-formed XML, so every caller null-checks
     * the result before reading the root element. Leading and trailing whitespace (and a leading
     * byte order mark) are dropped before parsing, since they would otherwise fail the parse.
     */
    public Document parseXML(String xml) {
        if (xml == null)
            return null;

        String text = xml.trim();
        if (text.startsWith("\uFEFF"))
            text = text.substring(1).trim();
        if (text.isEmpty())
            return null;

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            return builder.parse(new InputSource(new StringReader(text)));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Text of the first element named tag below parent (at any depth, in document order), with
     * CDATA sections included as their plain text. Returns "" and never null when parent is null,
     * when no such element exists, or when it is empty; callers compare with "" and parse numbers
     * from the result, so a missing numeric field fails in their own parse.
     */
    public String getValue(Element parent, String tag) {
        if (parent == null || tag == null)
            return "";

        NodeList nodes = parent.getElementsByTagName(tag);
        if (nodes == null || nodes.getLength() == 0)
            return "";

        Node node = nodes.item(0);
        String value = node.getTextContent();
        return value == null ? "" : value;
    }
}
