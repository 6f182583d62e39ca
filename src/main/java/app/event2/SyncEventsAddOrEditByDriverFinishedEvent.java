/*
 * Outcome of syncing events the driver added or edited: change results and error results in final
 * fields, stored without checks. toString prints both, so a null side appears as "null".
 */
package app.event2;

import com.braneto.gooddealgps.network.retrofit.results.BaseResults;
import com.braneto.gooddealgps.network.retrofit.results.ChangeEventResults;

public final class SyncEventsAddOrEditByDriverFinishedEvent {
    public final ChangeEventResults result;
    public final BaseResults errorResult;

    public SyncEventsAddOrEditByDriverFinishedEvent(ChangeEventResults result, BaseResults errorResult) {
        this.result = result;
        this.errorResult = errorResult;
    }

    @Override
    public final String toString() {
        return "SyncEventsAddOrEditByDriverFinishedEvent(result=" + this.result + ", errorResult=" + this.errorResult + ")";
    }
}
