/*
 * Stand-in for the event service isf.domain.gces.EventFactory: a queue of event items in the table
 * GCES_EVENT_WORK_ITEM (gces.sql beside this file), read through the workflow's database profile.
 */
package isf.domain.gces;

import isf.db.Pool;
import isf.domain.gcws.WorkflowProperties;
import isf.servlets.Session;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class EventFactory {

    private static final EventFactory instance = new EventFactory();

    public static EventFactory getEventFactory() {
        return instance;
    }

    /** Takes the oldest item of the event that no consumer has taken yet; null when none is left. */
    public EventWorkItem consumeEvent(long eventId, long consumerId, Session session) throws Exception {
        Connection connection = Pool.getInstance().getConnection(WorkflowProperties.getDBProfile());
        try {
            connection.setAutoCommit(false);
            PreparedStatement select = connection.prepareStatement(
                "SELECT EVENT_WORK_ITEM_ID, DATA_ITEM FROM GCES_EVENT_WORK_ITEM WHERE EVENT_ID = ? AND CONSUMER_ID IS NULL"
                + " ORDER BY EVENT_WORK_ITEM_ID FETCH FIRST 1 ROWS ONLY FOR UPDATE");
            select.setLong(1, eventId);
            ResultSet rs = select.executeQuery();
            if (!rs.next()) {
                return null;
            }
            EventWorkItem item = new EventWorkItem(rs.getLong(1), eventId, rs.getString(2));
            PreparedStatement take = connection.prepareStatement("UPDATE GCES_EVENT_WORK_ITEM SET CONSUMER_ID = ? WHERE EVENT_WORK_ITEM_ID = ?");
            take.setLong(1, consumerId);
            take.setLong(2, item.getEventWorkItemId());
            take.executeUpdate();
            connection.commit();
            return item;
        } finally {
            Pool.getInstance().freeConnection(connection);
        }
    }

    /** Removes the item that the consumer has processed. */
    public boolean releaseEvent(long eventId, long consumerId, long eventWorkItemId, Session session) throws Exception {
        Connection connection = Pool.getInstance().getConnection(WorkflowProperties.getDBProfile());
        try {
            PreparedStatement delete = connection.prepareStatement(
                "DELETE FROM GCES_EVENT_WORK_ITEM WHERE EVENT_WORK_ITEM_ID = ? AND EVENT_ID = ? AND CONSUMER_ID = ?");
            delete.setLong(1, eventWorkItemId);
            delete.setLong(2, eventId);
            delete.setLong(3, consumerId);
            return delete.executeUpdate() == 1;
        } finally {
            Pool.getInstance().freeConnection(connection);
        }
    }
}
