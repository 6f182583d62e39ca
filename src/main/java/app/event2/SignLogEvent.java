package app.event2;

import com.braneto.gooddealgps.network.retrofit.request.body.SignLogBody;
import com.braneto.gooddealgps.network.retrofit.results.BaseResults;
import com.braneto.gooddealgps.network.retrofit.results.SignLogResults;

/**
 * Result of a sign-log request: the body that was sent, and either the results or the error.
 */
public final class SignLogEvent {
    public final SignLogBody signLogBody;
    public final SignLogResults signLogResults;
    public final BaseResults baseResults;

    public SignLogEvent(SignLogBody signLogBody, SignLogResults signLogResults, BaseResults baseResults) {
        this.signLogBody = signLogBody;
        this.signLogResults = signLogResults;
        this.baseResults = baseResults;
    }
}
