/*
 * Holds a final boolean flag and a final error results object, both passed to the constructor
 * error first.
 */
package app.event2;

import com.braneto.gooddealgps.network.retrofit.results.BaseResults;

public final class FlaggedResultEvent {
    public final boolean flag;
    public final BaseResults errorResult;

    public FlaggedResultEvent(BaseResults errorResult, boolean flag){
        this.flag = flag;
        this.errorResult = errorResult;
    }
}
