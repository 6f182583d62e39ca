/*
 * Carries one long identifier, fixed at construction.
 */
package app.event2;

public final class LongIdEvent {
    public final long id;

    public LongIdEvent(long id) {
        this.id = id;
    }
}
