/*
 * Holds one trip event over a time span, with a label, tag, priority and several status flags.
 * Every field is final, so a changed event needs a new instance.
 */
package model;

public final class TripEvent {
    public final long endTime;
    public final long startTime;
    public final long eventId;
    public final String label;
    public final boolean active;
    public final int priority;
    public final boolean flagged;
    public final boolean confirmed;
    public final String tag;
    public final boolean visible;

    /**
     * Takes startTime before endTime, although the fields declare endTime first, so callers must
     * pass the start first.
     */
    public TripEvent(long startTime, long endTime, long eventId, String label, boolean active, int priority, boolean flagged, boolean confirmed, String tag, boolean visible) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.eventId = eventId;
        this.label = label;
        this.active = active;
        this.priority = priority;
        this.flagged = flagged;
        this.confirmed = confirmed;
        this.tag = tag;
        this.visible = visible;
    }
}
