package isf;

import isf.servlets.Request;
import isf.servlets.ResultDOMImpl;
import isf.servlets.Service;
import isf.xml.DOMHelper;

import org.w3c.dom.Document;

/**
 * Calls a service as the request host does: the request is built from a document whose root is
 * content, and the result is its document's XML.
 */
public final class WorkflowRequests {

    private WorkflowRequests() {
    }

    public static String call(Service service, Class<? extends Request> requestType, String method, String body) throws Exception {
        Document document = DOMHelper.stringToDOM("<content method=\"" + method
            + "\" user=\"7\" userName=\"tester\" profileId=\"1\" language=\"en\" country=\"GB\">" + body + "</content>");
        Request request = requestType.getConstructor(Document.class).newInstance(document);
        return DOMHelper.getDocumentXML(((ResultDOMImpl) service.execute(request)).getDocument());
    }

    /** The text of the first element with the tag in the XML. */
    public static String value(String xml, String tag) {
        return DOMHelper.getValueFromNode(DOMHelper.stringToDOM(xml), tag);
    }
}
