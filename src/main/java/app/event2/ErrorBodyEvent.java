/*
 * Carries one error results object in a final field set by the constructor.
 */
package app.event2;

import com.braneto.gooddealgps.network.retrofit.results.BaseResults;

public final class ErrorBodyEvent {
    public final BaseResults errorBody;

    public ErrorBodyEvent(BaseResults errorBody) {
        this.errorBody = errorBody;
    }
}
