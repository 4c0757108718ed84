/*
 * Maps GCWM_PRECONDITION rows, keyed by PRECONDITION_ID, onto GcgcTable, which does the SQL and
 * the optimistic lock check.
 */
package isf.persistence.gcwm;

import isf.persistence.GcgcTable;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A precondition of a workflow plan (GCWM_PRECONDITION): the workflow that must end before it.
 */
public class GcwmPrecondition extends GcgcTable {

    public GcwmPrecondition() {
        super("GCWM_PRECONDITION", "PRECONDITION_ID");
    }

    /**
     * Null when no row has this id.
     */
    public static GcwmPrecondition read(Connection connection, Long id) throws SQLException {
        return read(connection, GcwmPrecondition::new, id);
    }

    /**
     * 0 while the key is unset.
     */
    public long getPreconditionId() {
        return getLong("PRECONDITION_ID");
    }

    public void setPreviousWfId(Long value) {
        set("PREVIOUS_WF_ID", value);
    }

    public void setWorkflowPlanId(Long value) {
        set("WORKFLOW_PLAN_ID", value);
    }
}
