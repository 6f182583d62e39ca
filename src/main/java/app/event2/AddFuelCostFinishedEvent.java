/*
 * Holds the outcome of adding a fuel cost: the parsed results and an error results object, both
 * stored unchecked; toString prints the error under the label errorResults.
 */
package app.event2;

import com.braneto.gooddealgps.network.retrofit.results.AddFuelCostResults;
import com.braneto.gooddealgps.network.retrofit.results.BaseResults;

public final class AddFuelCostFinishedEvent {
    public final AddFuelCostResults result;
    public final BaseResults errorResult;

    public AddFuelCostFinishedEvent(AddFuelCostResults result, BaseResults errorResult) {
        this.result = result;
        this.errorResult = errorResult;
    }

    @Override
    public final String toString() {
        return "AddFuelCostFinishedEvent(result=" + this.result + ", errorResults=" + this.errorResult + ")";
    }
}
