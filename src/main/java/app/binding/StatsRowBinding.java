package app.binding;

import android.view.ViewGroup;
import android.widget.TextView;

public final class StatsRowBinding {
    public final TextView labelView;

    public final TextView maxView;

    public final TextView minView;

    public final TextView unitView;

    public final TextView valueView;

    /**
     * rootView is accepted but not kept. Arguments run label, value, unit, min, max; all five are
     * TextViews, so swapped arguments still compile.
     */
    public StatsRowBinding(ViewGroup rootView, TextView labelView, TextView valueView, TextView unitView, TextView minView, TextView maxView) {
        this.labelView = labelView;
        this.valueView = valueView;
        this.unitView = unitView;
        this.minView = minView;
        this.maxView = maxView;
    }
}
