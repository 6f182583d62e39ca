/*
 * Carries one final results object, set once by the constructor.
 */
package app.event2;

import com.braneto.gooddealgps.network.retrofit.results.BaseResults;

public final class ReportEvent {
    public final BaseResults result;

    public ReportEvent(BaseResults result) {
        this.result = result;
    }
}
