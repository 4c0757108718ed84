/*
 * Plain mutable holder for a workflow plan update, pairing a nullable workflow plan id with a host
 * name.
 */
package isf.servlets.gcwm;

public class UpdateWorkflowPlanStruct {

    private Long workflowPlanId;
    private String hostName;

    public Long getWorkflowPlanId() {
        return workflowPlanId;
    }

    public void setWorkflowPlanId(Long _id) {
        workflowPlanId = _id;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String _str) {
        hostName = _str;
    }

}
