package isf.example;

import isf.domain.gcwa.GcwaBasicActivity;
import isf.domain.gcwa.GcwaBasicActivityResult;

/**
 * Example of a basic activity: processes bills with its service. A process result of 1 splits
 * the bill into the billingWorkItems of the answer, which go to the activity with code 102.
 */
public class ExampleBasicActivity extends GcwaBasicActivity {

    public ExampleBasicActivity() {
        super(102);
        domain_ = new ExampleService();
        request_ = new ExampleRequest();
    }

    public GcwaBasicActivityResult treatResult(Long processResult) {
        return new GcwaBasicActivityResult(processResult != null && processResult.longValue() == 1 ? "DIVIDIR" : "OK");
    }
}
