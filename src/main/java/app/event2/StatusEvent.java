/*
 * Holds one final results object, assigned by the constructor.
 */
package app.event2;

import com.braneto.gooddealgps.network.retrofit.results.BaseResults;

public final class StatusEvent {
    public final BaseResults result;

    public StatusEvent(BaseResults result) {
        this.result = result;
    }
}
