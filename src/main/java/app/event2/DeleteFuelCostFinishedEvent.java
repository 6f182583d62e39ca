/*
 * Single final results object from a fuel cost deletion, stored unchecked; toString prints it for
 * logging.
 */
package app.event2;

import com.braneto.gooddealgps.network.retrofit.results.BaseResults;

public final class DeleteFuelCostFinishedEvent {
    public final BaseResults result;

    public DeleteFuelCostFinishedEvent(BaseResults result) {
        this.result = result;
    }

    @Override
    public final String toString() {
        return "DeleteFuelCostFinishedEvent(result=" + this.result + ")";
    }
}
