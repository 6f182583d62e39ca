/*
 * Holds a LinearLayout root and one Button for a view tree built elsewhere; the constructor is
 * public and nothing here inflates the layout or looks up views.
 */
package app.belrovan;

import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class RecentLogsBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final Button button;

    public RecentLogsBinding(LinearLayout rootView, Button button) {
        this.rootView = rootView;
        this.button = button;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
