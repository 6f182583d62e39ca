/*
 * Outcome of a carrier lookup: parsed carrier results and error results, both final and stored
 * without checks; no toString override.
 */
package app.event2;

import com.braneto.gooddealgps.network.retrofit.results.BaseResults;
import com.braneto.gooddealgps.network.retrofit.results.FindCarrierResults;

public final class FindCarrierFinishedEvent {
    public final FindCarrierResults result;
    public final BaseResults errorResult;

    public FindCarrierFinishedEvent(FindCarrierResults result, BaseResults errorResult) {
        this.result = result;
        this.errorResult = errorResult;
    }
}
