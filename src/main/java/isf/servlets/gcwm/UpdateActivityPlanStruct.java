/*
 * Plain mutable holder for an activity plan update: the plan id, a host name and an instance
 * count, all nullable and set independently through their accessors.
 */
package isf.servlets.gcwm;

public class UpdateActivityPlanStruct {

    private Long activityPlanId;
    private String hostName;
    private Long numInstances;

    public Long getActivityPlanId() {
        return activityPlanId;
    }

    public void setActivityPlanId(Long _id) {
        activityPlanId = _id;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String _str) {
        hostName = _str;
    }

    public Long getNumInstances() {
        return numInstances;
    }

    public void setNumInstances(Long _num) {
        numInstances = _num;
    }

}
