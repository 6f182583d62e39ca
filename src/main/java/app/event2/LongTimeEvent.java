/*
 * Wraps one long time value in a final field.
 */
package app.event2;

public final class LongTimeEvent {
    public final long time;

    public LongTimeEvent(long time) {
        this.time = time;
    }
}
