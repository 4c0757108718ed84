/*
 * Maps GCWM_WORKFLOW_PLAN rows, keyed by WORKFLOW_PLAN_ID, onto GcgcTable, which builds the SQL
 * and checks the optimistic lock.
 */
package isf.persistence.gcwm;

import isf.persistence.GcgcTable;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A workflow of a plan (GCWM_WORKFLOW_PLAN) and the host of its workflow server.
 */
public class GcwmWorkflowPlan extends GcgcTable {

    public GcwmWorkflowPlan() {
        super("GCWM_WORKFLOW_PLAN", "WORKFLOW_PLAN_ID");
    }

    /**
     * Null when no row has this id.
     */
    public static GcwmWorkflowPlan read(Connection connection, Long id) throws SQLException {
        return read(connection, GcwmWorkflowPlan::new, id);
    }

    public long getWorkflowPlanId() {
        return getLong("WORKFLOW_PLAN_ID");
    }

    public void setPlanId(Long value) {
        set("PLAN_ID", value);
    }

    public void setWorkflowId(Long value) {
        set("WORKFLOW_ID", value);
    }

    public void setHostName(String value) {
        set("HOST_NAME", value);
    }

    public void setNullHostName() {
        set("HOST_NAME", null);
    }

    /**
     * TIME_OUT can only be cleared here: this stores an explicit null, so insert and update write
     * NULL.
     */
    public void setNullTimeOut() {
        set("TIME_OUT", null);
    }
}
