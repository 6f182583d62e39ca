package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.braneto.gooddealgps.R;

/**
 * The three constructors take the same views in different orders and with different root types.
 * Match arguments by parameter name, because swapping same-typed positions goes unnoticed.
 * The first serves activity_maintenance_message_details (inflate), the second fragment_dvir_log
 * (bind) and FuelCostsFragment's card_header, the third account_changes_dialog.
 */
public final class CardHeaderBinding implements ViewBinding {
    private final View rootView;

    public final TextView captionView;

    public final View iconView;

    public final View dividerView;

    /**
     * iconView and dividerView arrive as TextViews but are stored as View.
     */
    public CardHeaderBinding(ConstraintLayout rootView, TextView captionView, TextView iconView, TextView dividerView) {
        this.rootView = rootView;
        this.captionView = captionView;
        this.iconView = iconView;
        this.dividerView = dividerView;
    }

    public CardHeaderBinding(CoordinatorLayout rootView, View iconView, View dividerView, TextView captionView) {
        this.rootView = rootView;
        this.iconView = iconView;
        this.dividerView = dividerView;
        this.captionView = captionView;
    }

    // Here the root layout itself is kept as the third view.
    public CardHeaderBinding(LinearLayout dividerView, TextView captionView, TextView iconView) {
        this.rootView = dividerView;
        this.dividerView = dividerView;
        this.captionView = captionView;
        this.iconView = iconView;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static CardHeaderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View rootView = inflater.inflate(R.layout.activity_maintenance_message_details, parent, false);
        if (attachToParent) {
            parent.addView(rootView);
        }
        return new CardHeaderBinding((ConstraintLayout) rootView,
                ViewBindings.findChildViewById(rootView, R.id.captionView),
                ViewBindings.findChildViewById(rootView, R.id.iconView),
                ViewBindings.findChildViewById(rootView, R.id.dividerView));
    }

    public static CardHeaderBinding bind(View rootView) {
        return new CardHeaderBinding((CoordinatorLayout) rootView,
                ViewBindings.findChildViewById(rootView, R.id.iconView),
                ViewBindings.findChildViewById(rootView, R.id.dividerView),
                ViewBindings.<TextView>findChildViewById(rootView, R.id.captionView));
    }
}
