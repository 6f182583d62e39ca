/*
 * Holds a root layout with a day chart from MPAndroidChart, a list, the text shown when the list
 * is empty and two inner layouts, all found by the caller and passed in. The constructor takes the
 * chart and empty view first, then the two inner layouts, then the list, which differs from the
 * field order.
 */
package app.binding;

import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.github.mikephil.charting.charts.LineChart;

public final class LogDetailsBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final LinearLayout shortHaulLayout;

    public final LinearLayout adverseLayout;

    public final LineChart chartDay;

    public final TextView emptyView;

    public final ListView listView;

    /**
     * kind is the number the caller passes for this layout; nothing reads it here.
     */
    public LogDetailsBinding(LinearLayout rootView, LineChart chartDay, TextView emptyView, LinearLayout shortHaulLayout, LinearLayout adverseLayout, ListView listView, int kind) {
        this.rootView = rootView;
        this.shortHaulLayout = shortHaulLayout;
        this.adverseLayout = adverseLayout;
        this.chartDay = chartDay;
        this.emptyView = emptyView;
        this.listView = listView;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
