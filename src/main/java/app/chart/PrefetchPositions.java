/*
 * Holds a count and two indices plus one shared data object, which is read either as a flat int
 * array of position/distance pairs or as a View. collectPrefetchPositions clears the array and
 * lets the RecyclerView's prefetch state refill it through addPrefetch. computeVisibleRange stores
 * the chart's visible entry indices and their span in the same fields that adjustViewOffset later
 * reads.
 */
package app.chart;

import app.iter.ViewOffsetUtils;
import app.chart.view.ChartView;
import app.prefetch.PrefetchState;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import chart.ChartDataSet;
import chart.ChartEntry;

import java.util.Arrays;
import java.util.List;

public final class PrefetchPositions {
    public Object data;
    public int count;
    public int firstVisible;
    public int lastVisible;

    public PrefetchPositions(Object data) {
        this.data = data;
    }

    /**
     * The count is reset and old pairs are set to -1 before collecting, so a run never adds to the
     * pairs of the previous one.
     */
    public void collectPrefetchPositions(RecyclerView view, boolean offsetsChanged) {
        this.count = 0;
        int[] data = (int[]) this.data;
        if (data != null) {
            Arrays.fill(data, -1);
        }
        PrefetchState state = view.t;
        if (view.s != null && state != null && state.prefetchEnabled) {
            if (offsetsChanged) {
                if (!view.l.o())
                    state.collectInitialPrefetch(view.s.a(), this);
            } else if (!view.O()) {
                state.collectAdjacentPrefetch(this.firstVisible, this.lastVisible, view.l0_3, this);
            }

            int count = this.count;
            // Only a new maximum is recorded, together with the mode that produced it, and that
            // case alone calls view.j.m().
            if (count > state.maxPrefetchCount) {
                state.maxPrefetchCount = count;
                state.maxPrefetchInInitial = offsetsChanged;
                view.j.m();
            }
        }
    }

    public void computeVisibleRange(ChartView chartView, ChartDataSet dataSet) {
        // Clamping 1 to the range 0 to 1 always yields 1, so count is simply lastVisible minus
        // firstVisible.
        float phaseX = Math.max(0f, Math.min(1f, 1f));

        float lowestX = chartView.getLowestVisibleX();
        float highestX = chartView.getHighestVisibleX();

        ChartEntry entryFrom = dataSet.getEntryForX(lowestX, Float.NaN, 2);
        ChartEntry entryTo = dataSet.getEntryForX(highestX, Float.NaN, 1);

        List<ChartEntry> entries = dataSet.entries;
        // indexOf gives -1 for an entry absent from the list, while a null lookup gives 0.
        this.firstVisible = entryFrom == null ? 0 : entries.indexOf(entryFrom);
        this.lastVisible = entryTo == null ? 0 : entries.indexOf(entryTo);
        // For visible entries at indices 3 and 10, count is 7.
        this.count = (int) (((float) (this.lastVisible - this.firstVisible)) * phaseX);
    }

    public void adjustViewOffset() {
        int count = this.count;
        View view = (View) this.data;
        int top = view.getTop();
        // The vertical shift is count + firstVisible - top. For top 50, firstVisible 10 and count
        // 20, that is -20. The horizontal shift is lastVisible - left.
        ViewOffsetUtils.offsetTopAndBottom(view, count - (top - firstVisible));
        int left = view.getLeft();
        ViewOffsetUtils.offsetLeftAndRight(view, 0 - (left - lastVisible));
    }

    public void addPrefetch(int layoutPos, int pixelDist) {
        if (layoutPos < 0) {
            throw new IllegalArgumentException("Layout positions must be non-negative");
        }
        if (pixelDist < 0) {
            throw new IllegalArgumentException("Pixel distance must be non-negative");
        }

        // stored as consecutive (position, distance) pairs
        int distIdx = this.count * 2;
        int[] data = (int[]) this.data;
        if (data == null) {
            // The first allocation holds two pairs. Later growth sizes the array to count * 4
            // ints, so count 2 grows it from 4 to 8.
            this.data = new int[4];
            Arrays.fill((int[]) this.data, -1);
        } else if (distIdx >= data.length) {
            int[] old = (int[]) this.data;
            this.data = new int[this.count * 4];
            System.arraycopy(old, 0, this.data, 0, old.length);
        }

        ((int[]) this.data)[distIdx] = layoutPos;
        ((int[]) this.data)[distIdx + 1] = pixelDist;
        this.count++;
    }

    public PrefetchPositions() {}
}
