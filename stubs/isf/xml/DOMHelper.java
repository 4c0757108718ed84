/* Stand-in for the IS Framework's isf.xml.DOMHelper: DOM parsing, lookup, building and writing on the JDK's DOM. */
package isf.xml;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DOMHelper {

    private DOMHelper() {
    }

    public static Document stringToDOM(String xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            throw new IllegalArgumentException("Not an XML document: " + e.getMessage(), e);
        }
    }

    /** The XML declaration of XMLHelper, then the root element, with no indentation. */
    public static String getDocumentXML(Document document) {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter out = new StringWriter();
            transformer.transform(new DOMSource(document.getDocumentElement()), new StreamResult(out));
            return XMLHelper.getHeader() + out;
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** The first element with the tag in document order, the root included; null when there is none. */
    public static Node getNodeByKey(Document document, String tag) {
        return getNodeListByKey(document, tag).item(0);
    }

    /** The first direct child element of the parent with the tag; null when there is none. */
    public static Node getNodeByKeyFromNode(String tag, Node parent) {
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE && tag.equals(child.getNodeName())) {
                return child;
            }
        }
        return null;
    }

    /** The text of the element; null when the node is null or holds no text. */
    public static String getNodeValue(Node node) {
        if (node == null) {
            return null;
        }
        String text = node.getTextContent();
        return text == null || text.length() == 0 ? null : text;
    }

    /** The text of the first element with the tag inside the parent; null when there is none. */
    public static String getValueFromNode(Node parent, String tag) {
        if (parent == null) {
            return null;
        }
        NodeList nodes = parent.getNodeType() == Node.DOCUMENT_NODE
            ? ((Document) parent).getElementsByTagName(tag)
            : ((Element) parent).getElementsByTagName(tag);
        return getNodeValue(nodes.item(0));
    }

    public static NodeList getNodeListByKey(Document document, String tag) {
        return document.getElementsByTagName(tag);
    }

    /** Appends a new element, with the text when it is not null, and returns the element. */
    public static Node insertNewChildElement(Node parent, String tag, String text) {
        Document document = parent.getNodeType() == Node.DOCUMENT_NODE ? (Document) parent : parent.getOwnerDocument();
        Element element = document.createElement(tag);
        if (text != null) {
            element.appendChild(document.createTextNode(text));
        }
        parent.appendChild(element);
        return element;
    }

    /** Parses the fragment and appends a deep copy of its root to the parent. */
    public static Node cloneStringDOMIntoNode(String xml, Node parent) {
        Node copy = parent.getOwnerDocument().importNode(stringToDOM(xml).getDocumentElement(), true);
        return parent.appendChild(copy);
    }
}
