/*
 * Wraps only an error results object, assigned once and never null-checked.
 */
package app.event2;

import com.braneto.gooddealgps.network.retrofit.results.BaseResults;

public final class ErrorOnlyEvent {
    public final BaseResults errorResult;

    public ErrorOnlyEvent(BaseResults errorResult) {
        this.errorResult = errorResult;
    }
}
