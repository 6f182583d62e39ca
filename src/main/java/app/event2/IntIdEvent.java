/*
 * Carries one int identifier, final and set by the constructor.
 */
package app.event2;

public final class IntIdEvent {
    public final int id;

    public IntIdEvent(int id) {
        this.id = id;
    }
}
