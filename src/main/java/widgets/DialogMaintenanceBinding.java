/*
 * Binds the maintenance-messages layout: a LinearLayout root holding a RecyclerView and a text for
 * when the list is empty. inflate creates the root against the given parent, attaches it only if
 * asked, and hands it to bind. bind looks up the two children once by id.
 */
package widgets;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.braneto.gooddealgps.R;

public final class DialogMaintenanceBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final TextView emptyView;

    public final RecyclerView recyclerView;

    private DialogMaintenanceBinding(LinearLayout rootView, TextView emptyView, RecyclerView recyclerView) {
        this.rootView = rootView;
        this.emptyView = emptyView;
        this.recyclerView = recyclerView;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static DialogMaintenanceBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with the parent but attach false gives the root layout parameters suited to
        // the parent's type without adding it yet.
        View root = inflater.inflate(R.layout.activity_maintenance_messages, parent, false);
        // When attachToParent is true, parent must be non-null, or addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs on the inflated root, not on the parent, so the id lookups stay inside this
        // layout.
        return bind(root);
    }

    private static DialogMaintenanceBinding bind(View rootView) {
        return new DialogMaintenanceBinding((LinearLayout) rootView,
                ViewBindings.findChildViewById(rootView, R.id.emptyView),
                ViewBindings.findChildViewById(rootView, R.id.recyclerView));
    }
}
