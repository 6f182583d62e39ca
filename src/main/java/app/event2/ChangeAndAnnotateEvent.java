/*
 * Pairs a change-events request body with an annotate-event request body in one immutable message;
 * both are stored as given, so either may be null.
 */
package app.event2;

import com.braneto.gooddealgps.network.retrofit.request.body.AnnotateEventBody;
import com.braneto.gooddealgps.network.retrofit.request.body.ChangeEventsBody;

public final class ChangeAndAnnotateEvent {
    public final ChangeEventsBody changeEventsBody;
    public final AnnotateEventBody annotateEventBody;
    public ChangeAndAnnotateEvent(ChangeEventsBody changeEventsBody, AnnotateEventBody annotateEventBody) {
        this.changeEventsBody = changeEventsBody;
        this.annotateEventBody = annotateEventBody;
    }
}
