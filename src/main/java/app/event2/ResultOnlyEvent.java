/*
 * Message holding only a results object, stored as passed in.
 */
package app.event2;

import com.braneto.gooddealgps.network.retrofit.results.BaseResults;

public final class ResultOnlyEvent {
    public final BaseResults result;

    public ResultOnlyEvent(BaseResults result) {
        this.result = result;
    }
}
