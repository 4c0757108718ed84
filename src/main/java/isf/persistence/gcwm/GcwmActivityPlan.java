/*
 * Maps GCWM_ACTIVITY_PLAN rows, keyed by ACTIVITY_PLAN_ID, onto GcgcTable, which builds the SQL
 * and checks the optimistic lock; this class only names the columns.
 */
package isf.persistence.gcwm;

import isf.persistence.GcgcTable;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

/**
 * An activity of a workflow plan (GCWM_ACTIVITY_PLAN): its host and number of instances.
 */
public class GcwmActivityPlan extends GcgcTable {

    public GcwmActivityPlan() {
        super("GCWM_ACTIVITY_PLAN", "ACTIVITY_PLAN_ID");
    }

    /**
     * Null when no row has this id.
     */
    public static GcwmActivityPlan read(Connection connection, Long id) throws SQLException {
        return read(connection, GcwmActivityPlan::new, id);
    }

    /**
     * where and orderBy are raw SQL and no parameters are passed, so values must be written into
     * where and it must hold no question mark.
     */
    public static Vector search(Connection connection, String where, String orderBy) throws SQLException {
        return search(connection, GcwmActivityPlan::new, where, orderBy);
    }

    public long getActivityPlanId() {
        return getLong("ACTIVITY_PLAN_ID");
    }

    public void setWorkflowPlanId(Long value) {
        set("WORKFLOW_PLAN_ID", value);
    }

    public void setActivityId(Long value) {
        set("ACTIVITY_ID", value);
    }

    public void setHostName(String value) {
        set("HOST_NAME", value);
    }

    public void setNumInstances(Long value) {
        set("NUM_INSTANCES", value);
    }
}
