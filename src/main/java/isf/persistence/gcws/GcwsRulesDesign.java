/*
 * Maps GCWS_RULES_DESIGN rows, keyed by RULE_ID, onto GcgcTable, which builds the SQL and checks
 * the optimistic lock; rows are found only through search.
 */
package isf.persistence.gcws;

import isf.persistence.GcgcTable;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

/**
 * A rule of the design scheme (GCWS_RULES_DESIGN): from a source activity to a target activity.
 */
public class GcwsRulesDesign extends GcgcTable {

    public GcwsRulesDesign() {
        super("GCWS_RULES_DESIGN", "RULE_ID");
    }

    /**
     * where and orderBy are raw SQL with no bound parameters, so values go into where as text.
     */
    public static Vector search(Connection connection, String where, String orderBy) throws SQLException {
        return search(connection, GcwsRulesDesign::new, where, orderBy);
    }

    public long getRuleId() {
        return getLong("RULE_ID");
    }

    public void setRuleId(Long value) {
        set("RULE_ID", value);
    }

    /**
     * 0 when the column is null or unset; the target id getter works the same way.
     */
    public long getSourceActivityId() {
        return getLong("SOURCE_ACTIVITY_ID");
    }

    public void setSourceActivityId(Long value) {
        set("SOURCE_ACTIVITY_ID", value);
    }

    public long getTargetActivityId() {
        return getLong("TARGET_ACTIVITY_ID");
    }

    public void setTargetActivityId(Long value) {
        set("TARGET_ACTIVITY_ID", value);
    }

    /**
     * Null when unset; search has already turned a Clob value into a String.
     */
    public String getRuleExpression() {
        return getString("RULE_EXPRESSION");
    }

    public void setRuleExpression(String value) {
        set("RULE_EXPRESSION", value);
    }

    public void setWorkflowDesignId(Long value) {
        set("WORKFLOW_DESIGN_ID", value);
    }
}
