/*
 * Maps GCWS_ACTIVITY rows, keyed by ACTIVITY_ID, onto GcgcTable; they are found only through
 * search, and the SQL and optimistic lock are left to the base class.
 */
package isf.persistence.gcws;

import isf.persistence.GcgcTable;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

/**
 * An activity in production (GCWS_ACTIVITY), with its work item counters.
 */
public class GcwsActivity extends GcgcTable {

    public GcwsActivity() {
        super("GCWS_ACTIVITY", "ACTIVITY_ID");
    }

    /**
     * where and orderBy are raw SQL and no parameters are bound, so where must carry its values as
     * text.
     */
    public static Vector search(Connection connection, String where, String orderBy) throws SQLException {
        return search(connection, GcwsActivity::new, where, orderBy);
    }

    public long getActivityId() {
        return getLong("ACTIVITY_ID");
    }

    /**
     * Sets the key directly; newId would take it from the sequence instead.
     */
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

    public String getImplementationClass() {
        return getString("IMPLEMENTATION_CLASS");
    }

    public void setImplementationClass(String value) {
        set("IMPLEMENTATION_CLASS", value);
    }

    public void setWorkflowId(Long value) {
        set("WORKFLOW_ID", value);
    }

    /**
     * Takes a primitive and boxes it, so these counters are never stored as null.
     */
    public void setActivitySequence(long value) {
        set("ACTIVITY_SEQUENCE", Long.valueOf(value));
    }

    public void setFirstItem(long value) {
        set("FIRST_ITEM", Long.valueOf(value));
    }

    public void setLastItem(long value) {
        set("LAST_ITEM", Long.valueOf(value));
    }
}
