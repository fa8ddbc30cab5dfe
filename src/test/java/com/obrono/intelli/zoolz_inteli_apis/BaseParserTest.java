/*
 * Tests BaseParser, whose parseXML turns a server reply into a DOM Document and whose
 * getValue(parent, tag) reads an element's text. It runs as a plain JUnit test without
 * Robolectric. The cases cover CDATA text, a first match at any depth, an empty string for absent
 * data, and null for text that will not parse.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BaseParserTest {

    /**
     * One reply serves all the cases: a CDATA section holding an ampersand, a numeric value, an
     * empty element, and two Machines elements, where the second has no Type.
     */
    private static final String REPLY = "<Root><User><Email>a@b.c</Email><Name><![CDATA[Ann & Bob]]></Name>"
            + "<UsedSpace>123</UsedSpace><Empty></Empty></User>"
            + "<Machines><GUID>G1</GUID><Type>2</Type></Machines><Machines><GUID>G2</GUID></Machines></Root>";

    @Test
    public void readsValuesOfAServerReply() {
        BaseParser parser = new BaseParser();
        Document doc = parser.parseXML(REPLY);
        assertNotNull(doc);
        Element root = doc.getDocumentElement();
        Element user = (Element) root.getElementsByTagName("User").item(0);

        assertEquals("a@b.c", parser.getValue(user, "Email"));
        // The CDATA content comes back as literal text, ampersand included.
        assertEquals("Ann & Bob", parser.getValue(user, "Name"));
        assertEquals(123L, Long.parseLong(parser.getValue(user, "UsedSpace")));
        // the first match below the parent, at any depth
        assertEquals("G1", parser.getValue(root, "GUID"));
        // Starting from the second Machines element limits the search to its subtree, so G2 is
        // found instead of G1.
        Element second = (Element) root.getElementsByTagName("Machines").item(1);
        assertEquals("G2", parser.getValue(second, "GUID"));
    }

    @Test
    public void missingTagEmptyTagAndNullParentGiveEmptyString() {
        BaseParser parser = new BaseParser();
        Element user = (Element) parser.parseXML(REPLY).getDocumentElement().getElementsByTagName("User").item(0);

        // An absent tag, an element without text and a null parent all give an empty string, not
        // null.
        assertEquals("", parser.getValue(user, "NoSuchTag"));
        assertEquals("", parser.getValue(user, "Empty"));
        assertEquals("", parser.getValue(null, "Email"));
    }

    @Test
    public void malformedOrEmptyTextGivesNull() {
        BaseParser parser = new BaseParser();
        // An unclosed element, plain text, empty input and null each give null rather than an
        // exception.
        assertNull(parser.parseXML("<Root><User></Root>"));
        assertNull(parser.parseXML("not xml"));
        assertNull(parser.parseXML(""));
        assertNull(parser.parseXML(null));
    }

    @Test
    public void surroundingWhitespaceIsAccepted() {
        BaseParser parser = new BaseParser();
        // XML allows nothing before a declaration, so this pass shows that parseXML accepts the
        // leading newline and spaces anyway.
        Document doc = parser.parseXML("\n  <?xml version='1.0' encoding='utf-8'?><Root><ServerURL>http://h/x</ServerURL></Root>\n");
        assertNotNull(doc);
        assertEquals("http://h/x", parser.getValue(doc.getDocumentElement(), "ServerURL"));
    }
}
