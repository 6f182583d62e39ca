/*
 * Immutable outcome of a vehicle release request, pairing the parsed results with error results,
 * neither checked for null; toString prints both for logging.
 */
package app.event2;

import com.braneto.gooddealgps.network.retrofit.results.BaseResults;
import com.braneto.gooddealgps.network.retrofit.results.ReleaseVehicleResults;

public final class ReleaseVehicleFinishedEvent {
    public final ReleaseVehicleResults result;
    public final BaseResults errorResult;

    public ReleaseVehicleFinishedEvent(ReleaseVehicleResults result, BaseResults errorResult) {
        this.result = result;
        this.errorResult = errorResult;
    }

    @Override
    public final String toString() {
        return "ReleaseVehicleFinishedEvent(result=" + this.result + ", errorResult=" + this.errorResult + ")";
    }
}
