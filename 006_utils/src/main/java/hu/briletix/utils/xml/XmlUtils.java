package hu.briletix.utils.xml;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Properties;
import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * DOM and XPath helpers.
 */
public final class XmlUtils {

	private XmlUtils() {
	}

	public static Document xml2Dom(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Without this feature the parser would load an external DTD named in the document. A
		// parser that does not know the feature makes setFeature throw.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	/**
	 * Serializes the document with the given output properties (e.g. indentation).
	 * Whitespace-only text nodes of a copy are dropped first, so that an indented input is not indented twice.
	 */
	public static String dom2Xml(Document doc, Properties outputProperties) throws Exception {
		// A deep copy, so the caller's document keeps its whitespace nodes.
		Document copy = (Document) doc.cloneNode(true);
		// Makes the declaration come out without standalone="no".
		copy.setXmlStandalone(true);
		// Matches text nodes that are empty or whitespace only, such as indentation between
		// elements; text with other characters stays.
		NodeList blanks = (NodeList) XPathFactory.newInstance().newXPath()
				.evaluate("//text()[normalize-space(.)='']", copy, XPathConstants.NODESET);
		for (int i = 0; i < blanks.getLength(); i++) {
			Node blank = blanks.item(i);
			blank.getParentNode().removeChild(blank);
		}
		TransformerFactory factory = TransformerFactory.newInstance();
		// An empty value forbids fetching external DTDs during the transform.
		factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		Transformer transformer = factory.newTransformer();
		// Set before the caller's properties, so they may override it.
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		if (outputProperties != null) {
			for (String key : outputProperties.stringPropertyNames()) {
				transformer.setOutputProperty(key, outputProperties.getProperty(key));
			}
		}
		StringWriter writer = new StringWriter();
		transformer.transform(new DOMSource(copy), new StreamResult(writer));
		// The transformer writes the declaration and the root element on one line. This puts a
		// line break between them, e.g. <?xml ...?><root> becomes two lines.
		return writer.toString().replaceFirst("^(<\\?xml[^>]*\\?>)", "$1" + System.lineSeparator());
	}

	/**
	 * Appends a new element as the last child of the parent.
	 *
	 * @param text text content, or null
	 * @param attributes {name, value} pairs, or null
	 * @return the new element
	 */
	public static Element appendChild(Node parent, String name, String text, String[][] attributes) {
		// The parent must be a node inside a document. A Document itself has no owner document, so
		// passing one fails here.
		Element element = parent.getOwnerDocument().createElement(name);
		if (attributes != null) {
			for (String[] attribute : attributes) {
				// Each pair needs at least two entries, and a later pair with the same name
				// overwrites an earlier one.
				element.setAttribute(attribute[0], attribute[1]);
			}
		}
		if (text != null) {
			// Set as one text node, escaped on output.
			element.setTextContent(text);
		}
		parent.appendChild(element);
		return element;
	}

	/**
	 * @param xpath an expression relative to the context node
	 */
	public static NodeList selectNodes(Node context, String xpath) throws Exception {
		return (NodeList) xpathValue(context, xpath, XPathConstants.NODESET);
	}

	public static Object xpathValue(Node context, String xpath, QName returnType) throws Exception {
		// A new XPath object on each call, since one XPath object is not meant to be shared
		// between threads.
		return XPathFactory.newInstance().newXPath().evaluate(xpath, context, returnType);
	}
}
