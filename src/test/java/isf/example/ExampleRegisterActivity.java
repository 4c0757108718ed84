package isf.example;

import isf.domain.gcwa.GcwaRegisterActivity;
import isf.xml.DOMHelper;
import isf.xml.XMLHelper;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Example of a register activity: asks its service for three bills and creates a task for each
 * one at the activity with code 102.
 */
public class ExampleRegisterActivity extends GcwaRegisterActivity {

    public ExampleRegisterActivity() {
        super(102);
        domain_ = new ExampleService();
        request_ = new ExampleRequest();
    }

    public Document createDocument() {
        return ExampleRequest.document("billCount", "3");
    }

    public Vector getItemVector(Document document) {
        Vector items = new Vector();
        NodeList bills = DOMHelper.getNodeListByKey(document, "bill");
        for (int i = 0; i < bills.getLength(); i++) {
            items.add(DOMHelper.getNodeValue(bills.item(i)));
        }
        return items;
    }

    public String getTransportString(Object item) {
        return XMLHelper.getHeader() + "<content><bill>" + item + "</bill></content>";
    }

    public void changeStatusDomain(Object item) {
    }
}
