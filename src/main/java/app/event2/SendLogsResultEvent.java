/*
 * Wraps a single final results object from sending logs by web services.
 */
package app.event2;

import com.braneto.gooddealgps.network.retrofit.results.SendLogsByWebServicesResults;

public final class SendLogsResultEvent {
    public final SendLogsByWebServicesResults result;

    public SendLogsResultEvent(SendLogsByWebServicesResults result) {
        this.result = result;
    }
}
