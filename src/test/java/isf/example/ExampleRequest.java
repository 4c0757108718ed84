package isf.example;

import isf.servlets.RequestDOMImp;
import isf.xml.DOMHelper;

import org.w3c.dom.Document;

/**
 * Example of a domain request: reads the values of the document that an activity hands to its
 * service.
 */
public class ExampleRequest extends RequestDOMImp {

    public ExampleRequest() {
        super(null);
    }

    /** The text of the first element with the tag, or null. */
    public String getValue(String tag) {
        return DOMHelper.getValueFromNode(_document, tag);
    }

    /** A new document whose root is content, holding one element with the text. */
    public static Document document(String tag, String text) {
        Document document = DOMHelper.stringToDOM("<content/>");
        DOMHelper.insertNewChildElement(document.getDocumentElement(), tag, text);
        return document;
    }
}
