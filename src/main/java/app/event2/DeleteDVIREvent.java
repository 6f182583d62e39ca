/*
 * Reports the outcome of deleting one DVIR: the record id as a long and the results object, both
 * final; toString prints both.
 */
package app.event2;

import com.braneto.gooddealgps.network.retrofit.results.BaseResults;

public final class DeleteDVIREvent {
    public final long dvirId;
    public final BaseResults result;

    public DeleteDVIREvent(long dvirId, BaseResults result) {
        this.dvirId = dvirId;
        this.result = result;
    }

    @Override
    public final String toString() {
        return "DeleteDVIREvent(dvirId=" + this.dvirId + ", result=" + this.result + ")";
    }
}
