/*
 * Holds the views of a CoordinatorLayout-rooted screen: a main layout, a progress bar, a message
 * text and a button. The caller passes every view in, since nothing here inflates or looks up
 * views.
 */
package builders;

import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

public final class BuilderContext implements ViewBinding {
    private final CoordinatorLayout rootView;

    public final CoordinatorLayout layoutMain;

    public final ProgressBar progressBar;

    public final TextView messageText;

    public final Button button;

    /**
     * kind is the number the caller passes for this layout; nothing reads it here.
     */
    public BuilderContext(CoordinatorLayout rootView, Button button, CoordinatorLayout layoutMain, ProgressBar progressBar, TextView messageText, int kind) {
        // The button comes first among the parameters but is stored last; rootView and layoutMain
        // are separate parameters and may be the same view.
        this.rootView = rootView;
        this.layoutMain = layoutMain;
        this.progressBar = progressBar;
        this.messageText = messageText;
        this.button = button;
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }
}
