/*
 * Carries a single error results object, set once in the constructor and final.
 */
package app.event2;

import com.braneto.gooddealgps.network.retrofit.results.BaseResults;

public final class CancelEvent {
    public final BaseResults errorResult;

    public CancelEvent(BaseResults errorResult) {
        this.errorResult = errorResult;
    }
}
