/*
 * Carries the results of sending logs through web services in one final field.
 */
package app.event2;

import com.braneto.gooddealgps.network.retrofit.results.SendLogsByWebServicesResults;

public final class SendLogsFinishedEvent {
    public final SendLogsByWebServicesResults result;

    public SendLogsFinishedEvent(SendLogsByWebServicesResults result) {
        this.result = result;
    }
}
