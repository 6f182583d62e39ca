/*
 * Immutable outcome of a last-duty-status request: the parsed duty status results and error
 * results, stored unchecked. toString prints both fields under the names result and errorResult.
 */
package app.event2;

import com.braneto.gooddealgps.network.retrofit.results.BaseResults;
import com.braneto.gooddealgps.network.retrofit.results.GetLastDutyStatusEventResults;

public final class GetLastDutyStatusFinishedEvent {
    public final GetLastDutyStatusEventResults result;
    public final BaseResults errorResult;

    public GetLastDutyStatusFinishedEvent(GetLastDutyStatusEventResults result, BaseResults errorResult) {
        this.result = result;
        this.errorResult = errorResult;
    }

    @Override
    public final String toString() {
        return "GetLastDutyStatusFinishedEvent(result=" + this.result + ", errorResult=" + this.errorResult + ")";
    }
}
