/*
 * Holds a scroll-rooted screen's button, image and two texts as fields, each set once from the
 * constructor; getRoot returns the scroll view.
 */
package app.app.util;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

public final class BuilderContext implements ViewBinding {
    private final ScrollView rootView;

    public final TextView thirdView;

    public final Button firstView;

    public final ImageView secondView;

    public final TextView fourthView;

    /**
     * kind is the number the caller passes for this layout; nothing reads it here.
     */
    public BuilderContext(ScrollView rootView, Button firstView, ImageView secondView, TextView thirdView, TextView fourthView, int kind) {
        // Fields are assigned by name, so their declared order (third view first) doesn't matter,
        // but callers must pass the views in parameter order.
        this.rootView = rootView;
        this.thirdView = thirdView;
        this.firstView = firstView;
        this.secondView = secondView;
        this.fourthView = fourthView;
    }

    @Override
    public ScrollView getRoot() {
        return rootView;
    }
}
