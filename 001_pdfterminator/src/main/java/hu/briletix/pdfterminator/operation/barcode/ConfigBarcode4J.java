/*
 * Loads the barcode4j settings file once into a static DOM document when the class is first used,
 * then looks up named config elements in it by XPath. Each config element carries a name
 * attribute. Lookups scan all //configs/config elements in document order, either returning the
 * settings node of the first match or listing every name.
 */
package hu.briletix.pdfterminator.operation.barcode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ConfigBarcode4J {

	private static final Logger logger = Logger.getLogger(ConfigBarcode4J.class.getName());
	/**
	 * Stays null if the load in the static block fails, because that failure is only logged.
	 * Calling load again replaces the document.
	 */
	public static Document xmlConfigDocument;

	static {
		try {
			load();
		} catch (Exception ex) {
			logger.error(ex, ex);
		}
	}
	
	public static void load() throws ParserConfigurationException, SAXException, IOException {
		File xmlFile = new File("confs/operations/barcode/barcode4j.config.xml");
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// külső entitások feloldásának tiltása
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder;
		builder = factory.newDocumentBuilder();
		xmlConfigDocument = builder.parse(xmlFile);
	}

	private static NodeList getConfigNodeList() throws XPathExpressionException {
		XPathFactory xPathfactory = XPathFactory.newInstance();
		XPath xpath = xPathfactory.newXPath();
		XPathExpression expr = xpath.compile("//configs/config");
		// A new XPath is compiled on every call, and evaluation starts at the root element.
		return (NodeList) expr.evaluate(xmlConfigDocument.getDocumentElement(), XPathConstants.NODESET);
	}
	
	/**
	 * Evaluates any XPath relative to the given node and returns the first matching node, or null
	 * when nothing matches.
	 */
	public static Node getNodeByPath(Node from, String path) throws XPathExpressionException {
		XPathFactory xPathfactory = XPathFactory.newInstance();
		XPath xpath = xPathfactory.newXPath();
		XPathExpression expr = xpath.compile(path);
		return (Node) expr.evaluate(from, XPathConstants.NODE);
	}
	
	/**
	 * Returns null when no config has the given name; if names repeat, the first one in document
	 * order wins.
	 */
	public static Node getBarcodeConfigNode(String name) throws XPathExpressionException {

		NodeList configNodeList = getConfigNodeList();
		for (int i = 0; i < configNodeList.getLength(); i++) {
			Node configNode = configNodeList.item(i);
			String configName = configNode.getAttributes().getNamedItem("name").getTextContent();
			if (configName.equals(name)) {
				return configNode.getFirstChild().getNextSibling(); // itt egy enter karaktert adott vissza a ".getNextSibling()" híváshoz szükséges
			}
		}

		return null;

	}



	/**
	 * Names come back in document order with duplicates kept, which is the same order
	 * getBarcodeConfigNode scans.
	 */
	public static List<String> getConfigNames() throws XPathExpressionException {

		List<String> nameList = new ArrayList<>();

		NodeList configNodeList = getConfigNodeList();
		for (int i = 0; i < configNodeList.getLength(); i++) {
			Node configNode = configNodeList.item(i);
			String configName = configNode.getAttributes().getNamedItem("name").getTextContent();
			nameList.add(configName);
		}

		return nameList;

	}

}
