/*
 * Maps GCWS_WORKFLOW rows, keyed by WORKFLOW_ID, onto GcgcTable, which builds the SQL and checks
 * the optimistic lock.
 */
package isf.persistence.gcws;

import isf.persistence.GcgcTable;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A workflow in production (GCWS_WORKFLOW); its id is the one of its design.
 */
public class GcwsWorkflow extends GcgcTable {

    public GcwsWorkflow() {
        super("GCWS_WORKFLOW", "WORKFLOW_ID");
    }

    /**
     * Null when no workflow has this id.
     */
    public static GcwsWorkflow read(Connection connection, Long id) throws SQLException {
        return read(connection, GcwsWorkflow::new, id);
    }

    /**
     * Sets the key directly instead of taking one from the sequence with newId.
     */
    public void setWorkflowId(Long value) {
        set("WORKFLOW_ID", value);
    }

    /**
     * Each String getter returns null when its column is null or unset.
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

    /**
     * Update writes every column held, so a description that was read and left alone is written
     * back unchanged.
     */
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
