/*
 * Static XML helpers: parse a string into a DOM, write a node back to text, strip whitespace, and
 * turn a serialized endpoint reference into an EndpointReferenceType. The cache and its
 * notification consumer both pass EPR strings through deserializeEPR and use the string form of
 * the result as the key that links an EPR to its cache keys.
 */
package org.cytato.search.rseprcache;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.axis.message.addressing.EndpointReferenceType;
import org.apache.commons.lang.StringUtils;
import org.globus.wsrf.encoding.ObjectDeserializer;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ParsingUtils {

	public static Document parseXMLFileToDOM(String xmlAsAString)
			throws ParserConfigurationException, SAXException, IOException {

		DocumentBuilderFactory factory = DocumentBuilderFactory
				.newInstance();
		// do not resolve external entities
		factory.setFeature(
				"http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature(
				"http://xml.org/sax/features/external-parameter-entities", false);
		// Entity references stay in the tree as reference nodes instead of being replaced by their
		// text.
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		// The input is read only from the given string; malformed XML surfaces as a SAXException.
		return builder.parse(new InputSource(new StringReader(xmlAsAString)));
	}

	// serializes the node without the XML declaration
	public static String createStringFromDomTree(Node docTree)
			throws TransformerException {
		TransformerFactory transformerFactory = TransformerFactory
				.newInstance();
		Transformer transformer = transformerFactory.newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,
				"yes");
		StringWriter sw = new StringWriter();
		StreamResult result = new StreamResult(sw);
		DOMSource domTree = new DOMSource(docTree);
		transformer.transform(domTree, result);
		return sw.toString();
	}

	public static String removeSpaces(String s) {
		// Removes every whitespace character, including inside values, so "a b\n c" becomes "abc";
		// null input gives null.
		return StringUtils.deleteWhitespace(s);
	}

	public static EndpointReferenceType deserializeEPR(String epr) {
		StringReader reader = new StringReader(epr);
		InputSource source = new InputSource(reader);
		try {
			// Any failure is caught here, so callers receive null instead of an exception.
			return (EndpointReferenceType) ObjectDeserializer.deserialize(
					source, EndpointReferenceType.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
