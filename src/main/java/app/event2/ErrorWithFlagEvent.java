/*
 * Carries an error results object together with a boolean flag, both final and set only through
 * the constructor.
 */
package app.event2;

import com.braneto.gooddealgps.network.retrofit.results.BaseResults;

public final class ErrorWithFlagEvent {
    public final BaseResults errorResult;
    public final boolean flag;

    public ErrorWithFlagEvent(BaseResults errorResult, boolean flag) {
        this.errorResult = errorResult;
        this.flag = flag;
    }
}
