package app.databinding;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

public final class BindingHolder implements ViewBinding {
    private final LinearLayout rootView;

    public final LinearLayout rootLayout;

    public final TextView childView;

    /**
     * kind is the number the caller passes for this layout; nothing reads it here.
     */
    public BindingHolder(LinearLayout rootView, int kind, TextView childView) {
        this.rootView = rootView;
        this.rootLayout = rootView;
        this.childView = childView;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
