/*
 * Holds a timed record that sorts by timestamp, so lists of records can be put in time order. Most
 * fields are fixed at construction. first, last and durationMinutes can still change afterwards.
 * The shorter constructor leaves first and last false.
 */
package model;

public final class TimedRecord implements Comparable {
    public final int id;
    public final long timestamp;
    public final String name;
    public final long elapsedMillis;
    public final float speed;
    public final int stopCount;
    public final String note;
    public final boolean enabled;
    public boolean first;
    public boolean last;
    /**
     * In minutes. useFullDayDuration sets it to 1440, which is 24 × 60.
     */
    public int durationMinutes;

    public TimedRecord(int id, long timestamp, int durationMinutes, boolean enabled, String name, long elapsedMillis, float speed, int stopCount, String note, boolean first, boolean last) {
        this.id = id;
        this.timestamp = timestamp;
        this.durationMinutes = durationMinutes;
        this.enabled = enabled;
        this.name = name;
        this.elapsedMillis = elapsedMillis;
        this.speed = speed;
        this.stopCount = stopCount;
        this.note = note;
        this.first = first;
        this.last = last;
    }

    /**
     * A null name comes back as an empty string, so callers never get null here.
     */
    public final String getName() {
        String str = this.name;
        return str == null ? "" : str;
    }

    public final void useFullDayDuration() {
        this.durationMinutes = 1440;
    }

    /**
     * Returns 1 when this record is later, -1 when earlier and 0 when the timestamps match. For
     * example, 2000 against 1000 gives 1. A null argument passes the cast, then fails reading its
     * timestamp inside the try, and yields 0.
     */
    @Override
    public final int compareTo(Object object) {
        TimedRecord other = (TimedRecord) object;
        byte result = 0;

        try {
            boolean isLater;
            isLater = (this.timestamp > other.timestamp);
            if (isLater) {
                result = 1;
            }

            // The inequality check keeps equal timestamps at 0 instead of -1.
            if (!isLater && this.timestamp != other.timestamp) {
                result = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Same as the full constructor except that first and last keep their default false.
     */
    public TimedRecord(int id, long timestamp, int durationMinutes, boolean enabled, String name, long elapsedMillis, float speed, int stopCount, String note) {
        this.id = id;
        this.timestamp = timestamp;
        this.durationMinutes = durationMinutes;
        this.enabled = enabled;
        this.name = name;
        this.elapsedMillis = elapsedMillis;
        this.speed = speed;
        this.stopCount = stopCount;
        this.note = note;
    }
}
