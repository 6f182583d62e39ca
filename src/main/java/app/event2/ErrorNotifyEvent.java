/*
 * Holds a single final error results object, with no other data or behaviour.
 */
package app.event2;

import com.braneto.gooddealgps.network.retrofit.results.BaseResults;

public final class ErrorNotifyEvent {
    public final BaseResults errorResult;

    public ErrorNotifyEvent(BaseResults errorResult) {
        this.errorResult = errorResult;
    }
}
