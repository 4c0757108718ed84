package isf.domain.gcws;

import java.io.Serializable;

/**
 * Result of an activity on a work item. The workflow server compares it with the rule expressions
 * to choose the next activity.
 */
public class GcwsActivityResult implements Serializable {

    private final String value;

    public GcwsActivityResult(String value) {
        this.value = value == null ? "" : value;
    }

    public String getValue() {
        return value;
    }
}
