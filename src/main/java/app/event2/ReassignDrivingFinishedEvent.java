/*
 * Outcome of a driving reassignment: parsed results and error results, both final. Only the error
 * has a getter; the results are read through the public field.
 */
package app.event2;

import com.braneto.gooddealgps.network.retrofit.results.BaseResults;
import com.braneto.gooddealgps.network.retrofit.results.ReassignDrivingResults;

public final class ReassignDrivingFinishedEvent {
    public final ReassignDrivingResults result;
    public final BaseResults errorResult;

    public ReassignDrivingFinishedEvent(ReassignDrivingResults result, BaseResults errorResult) {
        this.result = result;
        this.errorResult = errorResult;
    }

    public final BaseResults getErrorResult() {
        return this.errorResult;
    }
}
