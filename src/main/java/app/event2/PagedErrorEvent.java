/*
 * Error results together with two ints, count and index, all final and stored as given without
 * range checks.
 */
package app.event2;

import com.braneto.gooddealgps.network.retrofit.results.BaseResults;

public final class PagedErrorEvent {
    public final BaseResults errorResult;
    public final int count;
    public final int index;

    public PagedErrorEvent(BaseResults errorResult, int count, int index) {
        this.errorResult = errorResult;
        this.count = count;
        this.index = index;
    }
}
