package isf.example;

import isf.servlets.Request;
import isf.servlets.Result;
import isf.servlets.ResultDOMImpl;
import isf.servlets.Service;
import isf.xml.DOMHelper;

import org.w3c.dom.Node;

/**
 * Example of a domain service for the example activities.
 * <ul>
 * <li>billCount n: answers n bills, numbered 1 to n;</li>
 * <li>bill 2: answers processResult 1 and two billingWorkItems, bills 21 and 22, that the basic
 * activity splits off;</li>
 * <li>bill 3: fails;</li>
 * <li>any other bill: answers processResult 0 and the bill.</li>
 * </ul>
 */
public class ExampleService implements Service {

    public Result execute(Request request) throws Exception {
        ExampleRequest rq = (ExampleRequest) request;
        ResultDOMImpl rs = new ResultDOMImpl();
        Node content = rs.getDocument().getDocumentElement();
        String billCount = rq.getValue("billCount");
        if (billCount != null) {
            for (int i = 1; i <= Integer.parseInt(billCount); i++) {
                DOMHelper.insertNewChildElement(content, "bill", Integer.toString(i));
            }
            return rs;
        }
        String bill = rq.getValue("bill");
        if ("3".equals(bill)) {
            throw new IllegalStateException("Bill 3 cannot be processed");
        }
        DOMHelper.insertNewChildElement(content, "bill", bill);
        DOMHelper.insertNewChildElement(content, "processResult", "2".equals(bill) ? "1" : "0");
        if ("2".equals(bill)) {
            for (String part : new String[] {"21", "22"}) {
                Node item = DOMHelper.insertNewChildElement(content, "billingWorkItem", null);
                DOMHelper.insertNewChildElement(DOMHelper.insertNewChildElement(item, "content", null), "bill", part);
            }
        }
        return rs;
    }
}
