/*
 * View binding with a LinearLayout root and one RecyclerView. inflate loads
 * R.layout.activity_missing_locations, and bind wraps that layout's root and its recyclerView
 * child.
 */
package app.maintenance;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.braneto.gooddealgps.R;

public final class ActivityDefectsBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final RecyclerView recyclerView;

    private ActivityDefectsBinding(LinearLayout rootView, RecyclerView recyclerView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityDefectsBinding inflate(LayoutInflater inflater) {
        // A null parent with attachToRoot false leaves the root detached, so the caller has to
        // attach getRoot() itself.
        return bind(inflater.inflate(R.layout.activity_missing_locations, null, false));
    }

    private static ActivityDefectsBinding bind(View rootView) {
        // The cast throws if the root is not a LinearLayout, and findChildViewById yields null
        // when no child has that id.
        return new ActivityDefectsBinding((LinearLayout) rootView,
                ViewBindings.findChildViewById(rootView, R.id.recyclerView));
    }
}
