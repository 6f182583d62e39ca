/*
 * Outcome of fetching fuel costs, holding the parsed results and error results as final fields set
 * without checks; toString prints both so the event can be logged.
 */
package app.event2;

import com.braneto.gooddealgps.network.retrofit.results.BaseResults;
import com.braneto.gooddealgps.network.retrofit.results.GetFuelCostsResults;

public final class GetFuelCostsFinishedEvent {
    public final GetFuelCostsResults result;
    public final BaseResults errorResult;

    public GetFuelCostsFinishedEvent(GetFuelCostsResults result, BaseResults errorResult) {
        this.result = result;
        this.errorResult = errorResult;
    }

    @Override
    public final String toString() {
        return "GetFuelCostsFinishedEvent(result=" + this.result + ", errorResult=" + this.errorResult + ")";
    }
}
