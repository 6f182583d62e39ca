/*
 * Immutable message wrapping a single int value.
 */
package app.event2;

public final class IntValueEvent {
    public final int value;

    public IntValueEvent(int value) {
        this.value = value;
    }
}
