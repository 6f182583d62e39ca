package app.event2;

import com.braneto.gooddealgps.network.retrofit.results.ApproveEditedLogResults;
import com.braneto.gooddealgps.network.retrofit.results.BaseResults;

/**
 * Result of an approve/reject request for an edited log: either the results or the error, and
 * flag, the approve value that was sent.
 */
public final class ApproveEditedLogEvent {
    public final ApproveEditedLogResults approveResults;
    public final BaseResults baseResults;
    public final boolean flag;

    public ApproveEditedLogEvent(ApproveEditedLogResults approveResults, BaseResults baseResults, boolean flag) {
        this.approveResults = approveResults;
        this.baseResults = baseResults;
        this.flag = flag;
    }
}
