/*
 * Immutable message wrapping a single string value, which may be null.
 */
package app.event2;

public final class StringValueEvent {
    public final String value;

    public StringValueEvent(String value) {
        this.value = value;
    }
}
