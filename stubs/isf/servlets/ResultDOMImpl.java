/* Stand-in for the IS Framework's isf.servlets.ResultDOMImpl: a result held in a document whose root is <content>. */
package isf.servlets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class ResultDOMImpl implements Result {

    protected Document _document;

    public ResultDOMImpl() throws InvalidResult {
        try {
            _document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (Exception e) {
            throw new InvalidResult(e.getMessage());
        }
        _document.appendChild(_document.createElement("content"));
    }

    public ResultDOMImpl(Document document) {
        _document = document;
    }

    public Document getDocument() {
        return _document;
    }

    public void setMethod(Method method) {
        _document.getDocumentElement().setAttribute("method", method == null || method.getMethodName() == null ? "" : method.getMethodName());
    }
}
