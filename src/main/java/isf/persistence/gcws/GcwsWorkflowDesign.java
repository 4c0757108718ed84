/*
 * Maps GCWS_WORKFLOW_DESIGN rows, keyed by WORKFLOW_DESIGN_ID, onto GcgcTable, which builds the
 * SQL and checks the optimistic lock.
 */
package isf.persistence.gcws;

import isf.persistence.GcgcTable;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A workflow of the design scheme (GCWS_WORKFLOW_DESIGN).
 */
public class GcwsWorkflowDesign extends GcgcTable {

    public GcwsWorkflowDesign() {
        super("GCWS_WORKFLOW_DESIGN", "WORKFLOW_DESIGN_ID");
    }

    /**
     * Null when no row has this id.
     */
    public static GcwsWorkflowDesign read(Connection connection, Long id) throws SQLException {
        return read(connection, GcwsWorkflowDesign::new, id);
    }

    /**
     * Same lookup for a primitive id, which is boxed to a Long before binding.
     */
    public static GcwsWorkflowDesign read(Connection connection, long id) throws SQLException {
        return read(connection, GcwsWorkflowDesign::new, id);
    }

    /**
     * 0 while the key is unset.
     */
    public long getWorkflowDesignId() {
        return getLong("WORKFLOW_DESIGN_ID");
    }

    /**
     * WORKFLOW_ID is a plain column here, not part of the key, so update writes it like any other.
     */
    public void setWorkflowId(Long value) {
        set("WORKFLOW_ID", value);
    }

    /**
     * Null when the column is null or unset; the other String getters behave alike.
     */
    public String getWorkflowName() {
        return getString("WORKFLOW_NAME");
    }

    public void setWorkflowName(String value) {
        set("WORKFLOW_NAME", value);
    }

    public String getDescription() {
        return getString("DESCRIPTION");
    }

    public void setDescription(String value) {
        set("DESCRIPTION", value);
    }

    public String getDeveloper() {
        return getString("DEVELOPER");
    }

    public void setDeveloper(String value) {
        set("DEVELOPER", value);
    }

    public String getVersion() {
        return getString("VERSION");
    }

    public void setVersion(String value) {
        set("VERSION", value);
    }
}
