/*
 * Holds one immutable trip sample: a time span, a float latitude and longitude, a label, an active
 * flag and a count.
 */
package model;

public final class TripSample {
    public final long endTime;
    public final long startTime;
    public final float latitude;
    public final float longitude;
    public final String label;
    public final boolean active;
    public final int count;

    /**
     * Arguments take the start before the end, unlike the field declaration order.
     */
    public TripSample(long startTime, long endTime, float latitude, float longitude, String label, boolean active, int count) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.latitude = latitude;
        this.longitude = longitude;
        this.label = label;
        this.active = active;
        this.count = count;
    }
}
