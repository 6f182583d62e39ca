/*
 * Wraps a change-events request body with mutable option flags, where each constructor sets a
 * different flag: fromDriver, force and silent, byId, or retry.
 */
package app.event2;

import com.braneto.gooddealgps.network.retrofit.request.body.ChangeEventsBody;

public final class ChangeEventsEvent {
    public final ChangeEventsBody body;
    /**
     * Flags a constructor does not set stay false, and all of them can still be changed after
     * construction.
     */
    public boolean byId;
    public boolean force;
    public boolean fromDriver;
    public boolean silent;
    public boolean retry;

    public ChangeEventsEvent(ChangeEventsBody body) {
        this.body = body;
        this.fromDriver = true;
    }

    public ChangeEventsEvent(ChangeEventsBody body, boolean force, boolean silent) {
        this.body = body;
        this.force = force;
        this.silent = silent;
    }

    public ChangeEventsEvent(ChangeEventsBody body, long eventId) {
        this.body = body;
        this.byId = true;
    }

    public ChangeEventsEvent(boolean retry, ChangeEventsBody body) {
        this.body = body;
        this.retry = retry;
    }
}
