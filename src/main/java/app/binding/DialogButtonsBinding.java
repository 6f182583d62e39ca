package app.binding;

import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class DialogButtonsBinding {
    public final Button actionButton;

    public final LinearLayout leftPanel;

    public final LinearLayout rightPanel;

    public final TextView subtitleView;

    public final TextView titleView;

    /**
     * The root FrameLayout is taken but not stored, so this binding gives no access to it. The
     * arguments pass titleView before subtitleView, which is not the field order.
     */
    public DialogButtonsBinding(FrameLayout rootView, Button actionButton, LinearLayout leftPanel, LinearLayout rightPanel, TextView titleView, TextView subtitleView) {
        this.actionButton = actionButton;
        this.leftPanel = leftPanel;
        this.rightPanel = rightPanel;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
    }
}
