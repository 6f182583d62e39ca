/*
 * Immutable message holding a single long key.
 */
package app.event2;

public final class LongKeyEvent {
    public final long key;

    public LongKeyEvent(long key) {
        this.key = key;
    }
}
