/*
 * One-field message carrying an error results object, stored as passed in.
 */
package app.event2;

import com.braneto.gooddealgps.network.retrofit.results.BaseResults;

public final class ErrorResultEvent {
    public final BaseResults errorResult;

    public ErrorResultEvent(BaseResults errorResult){
        this.errorResult = errorResult;
    }
}
