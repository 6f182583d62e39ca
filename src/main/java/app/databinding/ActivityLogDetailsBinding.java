/*
 * Holds a coordinator-layout root with a recycler view and two buttons. inflate builds the tree
 * with no parent, so the root's layout parameters are not resolved until the caller attaches it,
 * for instance with setContentView. bind then finds the children by id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.braneto.gooddealgps.R;

public final class ActivityLogDetailsBinding implements ViewBinding {
    private final CoordinatorLayout rootView;

    public final CoordinatorLayout layoutMain;

    public final RecyclerView recyclerView;

    public final Button clearButton;

    public final Button sendButton;

    private ActivityLogDetailsBinding(CoordinatorLayout rootView, CoordinatorLayout layoutMain, RecyclerView recyclerView, Button clearButton, Button sendButton) {
        this.rootView = rootView;
        this.layoutMain = layoutMain;
        this.recyclerView = recyclerView;
        this.clearButton = clearButton;
        this.sendButton = sendButton;
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static ActivityLogDetailsBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_data_diagnostic, null, false));
    }

    private static ActivityLogDetailsBinding bind(View rootView) {
        // The root is passed twice, so layoutMain and getRoot return the same view. A child id the
        // layout lacks leaves its field null.
        return new ActivityLogDetailsBinding((CoordinatorLayout) rootView,
                (CoordinatorLayout) rootView,
                ViewBindings.findChildViewById(rootView, R.id.recyclerView),
                ViewBindings.findChildViewById(rootView, R.id.clearButton),
                ViewBindings.findChildViewById(rootView, R.id.sendButton));
    }
}
