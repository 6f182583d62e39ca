/*
 * Immutable message carrying a single boolean flag fixed at construction.
 */
package app.event2;

public final class FlagEvent {
    public final boolean flag;

    public FlagEvent(boolean flag) {
        this.flag = flag;
    }
}
