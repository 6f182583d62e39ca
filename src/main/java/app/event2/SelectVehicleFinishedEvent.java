/*
 * Outcome of selecting a vehicle: the parsed selection results and error results, both final and
 * unchecked; toString prints both fields with their names.
 */
package app.event2;

import com.braneto.gooddealgps.network.retrofit.results.BaseResults;
import com.braneto.gooddealgps.network.retrofit.results.SelectVehicleResults;

public final class SelectVehicleFinishedEvent {
    public final SelectVehicleResults result;
    public final BaseResults errorResult;

    public SelectVehicleFinishedEvent(SelectVehicleResults result, BaseResults errorResult) {
        this.result = result;
        this.errorResult = errorResult;
    }

    @Override
    public final String toString() {
        return "SelectVehicleFinishedEvent(result=" + this.result + ", errorResult=" + this.errorResult + ")";
    }
}
