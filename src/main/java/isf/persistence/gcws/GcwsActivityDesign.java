/*
 * Maps GCWS_ACTIVITY_DESIGN rows, keyed by ACTIVITY_ID, onto GcgcTable, which builds the SQL and
 * checks the optimistic lock.
 */
package isf.persistence.gcws;

import isf.persistence.GcgcTable;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

/**
 * An activity of the design scheme (GCWS_ACTIVITY_DESIGN); it may belong to no workflow.
 */
public class GcwsActivityDesign extends GcgcTable {

    public GcwsActivityDesign() {
        super("GCWS_ACTIVITY_DESIGN", "ACTIVITY_ID");
    }

    /**
     * The primitive id is boxed to a Long for binding; null comes back when no row matches.
     */
    public static GcwsActivityDesign read(Connection connection, long id) throws SQLException {
        return read(connection, GcwsActivityDesign::new, id);
    }

    /**
     * where and orderBy are raw SQL with no bound parameters.
     */
    public static Vector search(Connection connection, String where, String orderBy) throws SQLException {
        return search(connection, GcwsActivityDesign::new, where, orderBy);
    }

    public long getActivityId() {
        return getLong("ACTIVITY_ID");
    }

    public void setActivityId(Long value) {
        set("ACTIVITY_ID", value);
    }

    public String getActivityName() {
        return getString("ACTIVITY_NAME");
    }

    public void setActivityName(String value) {
        set("ACTIVITY_NAME", value);
    }

    /**
     * 0 when CODE_USER is null or unset.
     */
    public long getCodeUser() {
        return getLong("CODE_USER");
    }

    public void setCodeUser(Long value) {
        set("CODE_USER", value);
    }

    /**
     * Null when the column is null or unset.
     */
    public String getImplementationClass() {
        return getString("IMPLEMENTATION_CLASS");
    }

    public void setImplementationClass(String value) {
        set("IMPLEMENTATION_CLASS", value);
    }

    public void setWorkflowDesignId(Long value) {
        set("WORKFLOW_DESIGN_ID", value);
    }

    /**
     * Stores an explicit null, so insert and update write NULL; leaving the column unset would
     * omit it from both instead.
     */
    public void setNullWorkflowDesignId() {
        set("WORKFLOW_DESIGN_ID", null);
    }
}
