/*
 * Outcome of changing unidentified events, holding change results and error results as final,
 * unchecked fields; toString prints both for logging.
 */
package app.event2;

import com.braneto.gooddealgps.network.retrofit.results.BaseResults;
import com.braneto.gooddealgps.network.retrofit.results.ChangeEventResults;

public final class UnidentifiedChangeEventsFinishedEvent {
    public final ChangeEventResults result;
    public final BaseResults errorResult;

    public UnidentifiedChangeEventsFinishedEvent(ChangeEventResults result, BaseResults errorResult) {
        this.result = result;
        this.errorResult = errorResult;
    }

    @Override
    public final String toString() {
        return "UnidentifiedChangeEventsFinishedEvent(result=" + this.result + ", errorResult=" + this.errorResult + ")";
    }
}
