/*
 * Error results plus a boolean flag, both final; the constructor takes the error first, then the
 * flag.
 */
package app.event2;

import com.braneto.gooddealgps.network.retrofit.results.BaseResults;

public final class FlaggedErrorEvent {
    public final boolean flag;
    public final BaseResults errorResult;

    public FlaggedErrorEvent(BaseResults errorResult, boolean flag){
        this.flag = flag;
        this.errorResult = errorResult;
    }
}
