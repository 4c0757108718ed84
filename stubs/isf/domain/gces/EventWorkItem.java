/* Stand-in for the event service's isf.domain.gces.EventWorkItem: one queued event item. */
package isf.domain.gces;

public class EventWorkItem {

    private final long eventWorkItemId;
    private final long eventId;
    private final String dataItem;

    EventWorkItem(long eventWorkItemId, long eventId, String dataItem) {
        this.eventWorkItemId = eventWorkItemId;
        this.eventId = eventId;
        this.dataItem = dataItem;
    }

    public long getEventWorkItemId() {
        return eventWorkItemId;
    }

    public long getEventId() {
        return eventId;
    }

    /** The item's XML transport string. */
    public String getDataItem() {
        return dataItem;
    }
}
