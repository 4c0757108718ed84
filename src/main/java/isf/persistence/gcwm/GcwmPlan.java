/*
 * Maps GCWM_PLAN rows, keyed by PLAN_ID, onto GcgcTable; the getters and setters only read and
 * write named columns of its value map.
 */
package isf.persistence.gcwm;

import isf.persistence.GcgcTable;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A plan (GCWM_PLAN).
 */
public class GcwmPlan extends GcgcTable {

    public GcwmPlan() {
        super("GCWM_PLAN", "PLAN_ID");
    }

    /**
     * Null when no plan has this id.
     */
    public static GcwmPlan read(Connection connection, Long id) throws SQLException {
        return read(connection, GcwmPlan::new, id);
    }

    /**
     * 0 while PLAN_ID is unset, e.g. before newId.
     */
    public long getPlanId() {
        return getLong("PLAN_ID");
    }

    public void setPlanName(String value) {
        set("PLAN_NAME", value);
    }

    public void setPlanDescription(String value) {
        set("PLAN_DESCRIPTION", value);
    }

    /**
     * Stores an explicit null, so insert and update write NULL to the column; a column never set
     * is left out of both statements instead. The other setNull methods work the same way.
     */
    public void setNullPlanDescription() {
        set("PLAN_DESCRIPTION", null);
    }

    public void setDeveloper(String value) {
        set("DEVELOPER", value);
    }

    public void setNullDeveloper() {
        set("DEVELOPER", null);
    }

    public void setVersion(String value) {
        set("VERSION", value);
    }

    public void setNullVersion() {
        set("VERSION", null);
    }

    public void setPeriodicity(String value) {
        set("PERIODICITY", value);
    }

    public void setNullPeriodicity() {
        set("PERIODICITY", null);
    }

    public void setStartTime(String value) {
        set("START_TIME", value);
    }

    public void setNullStartTime() {
        set("START_TIME", null);
    }

    public void setEndTime(String value) {
        set("END_TIME", value);
    }

    public void setNullEndTime() {
        set("END_TIME", null);
    }
}
