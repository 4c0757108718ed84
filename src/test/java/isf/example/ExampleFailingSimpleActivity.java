package isf.example;

/**
 * Example of a simple activity whose service fails: it hands it bill 3.
 */
public class ExampleFailingSimpleActivity extends ExampleSimpleActivity {

    protected String bill() {
        return "3";
    }
}
