/*
 * Maps GCWS_RELAY_ACTIVITY_EVENT rows, keyed by RELAY_ACTIVITY_EVENT_ID, onto GcgcTable; only
 * search and getters are offered here.
 */
package isf.persistence.gcws;

import isf.persistence.GcgcTable;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

/**
 * A delayed work item (GCWS_RELAY_ACTIVITY_EVENT), registered again when its relay date comes.
 */
public class GcwsRelayActivityEvent extends GcgcTable {

    public GcwsRelayActivityEvent() {
        super("GCWS_RELAY_ACTIVITY_EVENT", "RELAY_ACTIVITY_EVENT_ID");
    }

    public static Vector search(Connection connection, String where, String orderBy) throws SQLException {
        return search(connection, GcwsRelayActivityEvent::new, where, orderBy);
    }

    public long getActivityId() {
        return getLong("ACTIVITY_ID");
    }

    /**
     * A new java.sql.Date copy, or null when the column is null.
     */
    public java.sql.Date getRelayDate() {
        return getDate("RELAY_DATE");
    }

    /**
     * 0 when RELAY_HOUR is null.
     */
    public long getRelayHour() {
        return getLong("RELAY_HOUR");
    }

    /**
     * Null when unset; a Clob column arrives already read as text by search.
     */
    public String getTransportString() {
        return getString("TRANSPORT_STRING");
    }
}
