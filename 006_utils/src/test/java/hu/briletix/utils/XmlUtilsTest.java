/*
 * Parses an XML string to a DOM, appends a second config element, and queries it with XPath. It
 * then serializes with four-space indentation and parses the result again to confirm the new nodes
 * survive. The checks show that a query with no match gives an empty string for STRING results and
 * null for NODE results.
 */
package hu.briletix.utils;

import hu.briletix.utils.xml.XmlUtils;
import java.util.Properties;
import javax.xml.transform.OutputKeys;
import javax.xml.xpath.XPathConstants;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import static org.junit.jupiter.api.Assertions.*;

public class XmlUtilsTest {

    @Test
    public void appendedNodesAreSelectedAndSurviveARoundTrip() throws Exception {
        Document doc = XmlUtils.xml2Dom("<configs>\n    <config name=\"a\"><functionName>f</functionName></config>\n</configs>");
        // Attributes are passed as name/value pairs, and null text leaves the element without text
        // content.
        Element config = XmlUtils.appendChild(doc.getDocumentElement(), "config", null, new String[][]{{"name", "b"}});
        XmlUtils.appendChild(config, "functionName", "g", null);

        NodeList configs = XmlUtils.selectNodes(doc.getDocumentElement(), "config");
        assertEquals(2, configs.getLength());
        assertEquals("g", XmlUtils.xpathValue(doc.getDocumentElement(), "config[@name='b']/functionName", XPathConstants.STRING));
        // No config has name c, so the STRING result is an empty string rather than null.
        assertEquals("", XmlUtils.xpathValue(doc.getDocumentElement(), "config[@name='c']/functionName", XPathConstants.STRING));
        assertNull((Node) XmlUtils.xpathValue(configs.item(0), "missing", XPathConstants.NODE));

        Properties props = new Properties();
        props.setProperty(OutputKeys.INDENT, "yes");
        // Sets the indent width for the JDK's built-in transformer; OutputKeys.INDENT alone does
        // not fix how many spaces it uses.
        props.setProperty("{http://xml.apache.org/xslt}indent-amount", "4");
        String xml = XmlUtils.dom2Xml(doc, props);
        assertTrue(xml.contains("\n    <config name=\"b\">\n        <functionName>g</functionName>"), xml);
        // The newline and indent already in the parsed text must not add blank lines once
        // indentation is applied.
        assertFalse(xml.contains("\n\n"), xml);
        Document back = XmlUtils.xml2Dom(xml);
        // XPath positions are 1-based, so config[2] is the appended element b.
        assertEquals("g", XmlUtils.xpathValue(back.getDocumentElement(), "config[2]/functionName", XPathConstants.STRING));
    }
}
