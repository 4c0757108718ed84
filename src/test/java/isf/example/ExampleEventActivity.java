package isf.example;

import isf.domain.gcwa.GcwaEventActivity;

/**
 * Example of an event activity: consumes the items of event 1 as consumer 1 and has its service
 * process each one.
 */
public class ExampleEventActivity extends GcwaEventActivity {

    public ExampleEventActivity() {
        super(1, 1);
        domain_ = new ExampleService();
        request_ = new ExampleRequest();
    }
}
