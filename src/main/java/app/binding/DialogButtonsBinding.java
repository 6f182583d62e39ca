/*
 * Inflates one fixed FrameLayout-rooted layout and hands five of its children to the constructor.
 * Four of the five fields get their values from IDs with different names: progress_panel becomes
 * rightPanel and error_text becomes subtitleView. None of the lookup results is checked, so a
 * missing ID leaves its field null instead of failing during inflation.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.braneto.gooddealgps.R;

public final class DialogButtonsBinding implements ViewBinding {
    private final FrameLayout rootView;

    public final Button actionButton;

    public final LinearLayout leftPanel;

    public final LinearLayout rightPanel;

    public final TextView subtitleView;

    public final TextView titleView;

    /**
     * The arguments pass titleView before subtitleView, which is not the field order.
     */
    public DialogButtonsBinding(FrameLayout rootView, Button actionButton, LinearLayout leftPanel, LinearLayout rightPanel, TextView titleView, TextView subtitleView) {
        this.rootView = rootView;
        this.actionButton = actionButton;
        this.leftPanel = leftPanel;
        this.rightPanel = rightPanel;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * When attachToParent is true, parent must be non-null, or addView throws a
     * NullPointerException.
     */
    public static DialogButtonsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The layout is inflated unattached and added manually afterwards, so the root gets its
        // layout parameters from parent either way.
        View rootView = inflater.inflate(R.layout.activity_co_driver_login_on_another_device, parent, false);
        if (attachToParent) {
            parent.addView(rootView);
        }
        // The arguments follow the constructor order, titleView before subtitleView. A found view
        // of the wrong class fails with ClassCastException at this call, where the inferred
        // generic type is cast.
        return new DialogButtonsBinding((FrameLayout) rootView,
                ViewBindings.findChildViewById(rootView, R.id.co_driver_action_button),
                ViewBindings.findChildViewById(rootView, R.id.left_panel),
                ViewBindings.findChildViewById(rootView, R.id.progress_panel),
                ViewBindings.findChildViewById(rootView, R.id.device_title_text),
                ViewBindings.findChildViewById(rootView, R.id.error_text));
    }
}
