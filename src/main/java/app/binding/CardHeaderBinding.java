package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * The three constructors take the same views in different orders and with different root types.
 * Match arguments by parameter name, because swapping same-typed positions goes unnoticed.
 */
public final class CardHeaderBinding {
    public final TextView captionView;

    public final View lineView;

    public final View circularIndicator;

    /**
     * lineView and circularIndicator arrive as TextViews but are stored as View, and the root is
     * dropped.
     */
    public CardHeaderBinding(ConstraintLayout rootView, TextView captionView, TextView lineView, TextView circularIndicator) {
        this.captionView = captionView;
        this.lineView = lineView;
        this.circularIndicator = circularIndicator;
    }

    public CardHeaderBinding(CoordinatorLayout rootView, View lineView, View circularIndicator, TextView captionView) {
        this.lineView = lineView;
        this.circularIndicator = circularIndicator;
        this.captionView = captionView;
    }

    // Here the root layout itself is kept as the third view.
    public CardHeaderBinding(LinearLayout circularIndicator, TextView captionView, TextView lineView) {
        this.circularIndicator = circularIndicator;
        this.captionView = captionView;
        this.lineView = lineView;
    }
}
