package isf.example;

import isf.domain.gcwa.GcwaSimpleActivity;

import org.w3c.dom.Document;

/**
 * Example of a simple activity: has its service process bill 1 once, and so finishes its
 * diagram.
 */
public class ExampleSimpleActivity extends GcwaSimpleActivity {

    public ExampleSimpleActivity() {
        domain_ = new ExampleService();
        request_ = new ExampleRequest();
    }

    public Document createDocument() {
        return ExampleRequest.document("bill", bill());
    }

    protected String bill() {
        return "1";
    }
}
