/*
 * Mutable status record for a change-events request: error results, change results and several
 * boolean phase flags. The two-argument constructor sets only the error and success; the
 * no-argument form leaves everything null or false, and the other flags are set directly on the
 * public fields.
 */
package app.event2;

import com.braneto.gooddealgps.network.retrofit.results.BaseResults;
import com.braneto.gooddealgps.network.retrofit.results.ChangeEventResults;

public final class ChangeEventsState {
    public BaseResults errorResult;
    public ChangeEventResults changeEventResult;
    public boolean success;
    public boolean finished;
    public boolean loading;
    public boolean failed;
    public boolean cancelled;

    public ChangeEventsState(BaseResults errorResult, boolean success) {
        this.errorResult = errorResult;
        this.success = success;
    }

    public ChangeEventsState() {
    }

    public final BaseResults getErrorResult() {
        return this.errorResult;
    }

    public final ChangeEventResults getChangeEventResults() {
        return this.changeEventResult;
    }

    public final boolean isSuccess() {
        return this.success;
    }
}
