/*
 * Groups the views of a log-details screen with their CoordinatorLayout root so callers reach them
 * through one object. There is no inflate or bind here: whoever creates it finds the views and
 * passes them to the public constructor.
 */
package databinding;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

public final class LogDetailsBinding implements ViewBinding {
    private final CoordinatorLayout rootView;

    public final CoordinatorLayout layoutMain;

    public final TextView titleView;

    public final LinearLayout logsContainer;

    public final Button primaryButton;

    public final Button secondaryButton;

    /**
     * kind is the number the caller passes for this layout; nothing reads it here.
     */
    public LogDetailsBinding(CoordinatorLayout rootView, Button primaryButton, Button secondaryButton, CoordinatorLayout layoutMain, LinearLayout logsContainer, TextView titleView, int kind) {
        // The parameters come in a different order from the fields and each is assigned by name.
        // Callers must follow the parameter order, not the field order.
        this.rootView = rootView;
        this.layoutMain = layoutMain;
        this.titleView = titleView;
        this.logsContainer = logsContainer;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }
}
