/*
 * Immutable message carrying the outcome of an accept-unassigned-events request: the request body
 * that was sent, the parsed results and the error results. The constructor stores all three as
 * given without null checks, so any of them may be null. Getters cover only the results and the
 * error; the body is read through its public field.
 */
package app.event2;

import com.braneto.gooddealgps.network.retrofit.request.body.AcceptUnAssignEventsBody;
import com.braneto.gooddealgps.network.retrofit.results.AcceptUnAssignEventsResults;
import com.braneto.gooddealgps.network.retrofit.results.BaseResults;

public final class AcceptUnAssignEventsFinishedEvent {
    public final AcceptUnAssignEventsBody acceptUnAssignEventsBody;
    public final AcceptUnAssignEventsResults acceptUnAssignEventsResults;
    public final BaseResults errorResults;

    public AcceptUnAssignEventsFinishedEvent(AcceptUnAssignEventsBody acceptUnAssignEventsBody, AcceptUnAssignEventsResults acceptUnAssignEventsResults, BaseResults errorResults) {
        this.acceptUnAssignEventsBody = acceptUnAssignEventsBody;
        this.acceptUnAssignEventsResults = acceptUnAssignEventsResults;
        this.errorResults = errorResults;
    }

    public final AcceptUnAssignEventsResults getAcceptUnAssignEventsResults() {
        return this.acceptUnAssignEventsResults;
    }

    public final BaseResults getErrorResults() {
        return this.errorResults;
    }

    @Override
    public final String toString() {
        // Each field goes through string concatenation, so a null one prints as "null" instead of
        // throwing.
        return "AcceptUnAssignEventsFinishedEvent(acceptUnAssignEventsBody=" + this.acceptUnAssignEventsBody + ", acceptUnAssignEventsResults=" + this.acceptUnAssignEventsResults + ", errorResults=" + this.errorResults + ")";
    }
}
