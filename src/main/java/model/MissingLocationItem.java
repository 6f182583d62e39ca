package model;

/**
 * A row of MissingLocationsActivity: a recent event without a location, copied out of Realm.
 * flagged is the event's waiting-time flag, time its start, minutes its duration and zone its
 * time zone.
 */
public final class MissingLocationItem {
    public final long eventId;
    public final int type;
    public final boolean flagged;
    public final long time;
    public final int minutes;
    public final String zone;

    public MissingLocationItem(long eventId, int type, boolean flagged, long time, int minutes, String zone) {
        this.eventId = eventId;
        this.type = type;
        this.flagged = flagged;
        this.time = time;
        this.minutes = minutes;
        this.zone = zone;
    }
}
