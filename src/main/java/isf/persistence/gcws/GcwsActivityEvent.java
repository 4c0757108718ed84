/*
 * Maps GCWS_ACTIVITY_EVENT rows onto GcgcTable with a two-column key, so update and delete match
 * ACTIVITY_ID, ACTIVITY_EVENT_ID and the lock together.
 */
package isf.persistence.gcws;

import isf.persistence.GcgcTable;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

/**
 * A work item of an activity (GCWS_ACTIVITY_EVENT).
 */
public class GcwsActivityEvent extends GcgcTable {

    /**
     * Key order matters: ACTIVITY_ID comes first, so it is the column the base read and newId use.
     */
    public GcwsActivityEvent() {
        super("GCWS_ACTIVITY_EVENT", "ACTIVITY_ID", "ACTIVITY_EVENT_ID");
    }

    /**
     * where and orderBy are raw SQL with no bound parameters.
     */
    public static Vector search(Connection connection, String where, String orderBy) throws SQLException {
        return search(connection, GcwsActivityEvent::new, where, orderBy);
    }

    public void setActivityId(Long value) {
        set("ACTIVITY_ID", value);
    }

    public void setTransportString(String value) {
        set("TRANSPORT_STRING", value);
    }

    public void setRegisterDate(java.sql.Date value) {
        set("REGISTER_DATE", value);
    }

    public void setGettingDate(java.sql.Date value) {
        set("GETTING_DATE", value);
    }

    public void setItemStatus(Long value) {
        set("ITEM_STATUS", value);
    }

    public void setNextActivityEventId(Long value) {
        set("NEXT_ACTIVITY_EVENT_ID", value);
    }
}
