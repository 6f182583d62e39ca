/*
 * Outcome of a vehicles request: the parsed vehicle results and error results, both final and set
 * without checks; toString prints both fields.
 */
package app.event2;

import com.braneto.gooddealgps.network.retrofit.results.BaseResults;
import com.braneto.gooddealgps.network.retrofit.results.VehicleResults;

public final class VehiclesFinishedEvent {
    public final VehicleResults result;
    public final BaseResults errorResult;

    public VehiclesFinishedEvent(VehicleResults result, BaseResults errorResult) {
        this.result = result;
        this.errorResult = errorResult;
    }

    @Override
    public final String toString() {
        return "VehiclesFinishedEvent(result=" + this.result + ", errorResult=" + this.errorResult + ")";
    }
}
