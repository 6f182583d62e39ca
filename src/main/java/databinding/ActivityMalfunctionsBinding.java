/*
 * Wraps the malfunctions screen. inflate builds activity_malfunctions unattached, bind fetches the
 * list and two buttons by id, and the constructor stores them together with the root. layoutMain
 * and the root are the same CoordinatorLayout object.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.braneto.gooddealgps.R;

public final class ActivityMalfunctionsBinding implements ViewBinding {
    private final CoordinatorLayout rootView;

    public final CoordinatorLayout layoutMain;

    public final RecyclerView recyclerView;

    public final Button buttonPrimary;

    public final Button buttonSecondary;

    private ActivityMalfunctionsBinding(CoordinatorLayout rootView, CoordinatorLayout layoutMain, RecyclerView recyclerView, Button buttonPrimary, Button buttonSecondary) {
        this.rootView = rootView;
        this.layoutMain = layoutMain;
        this.recyclerView = recyclerView;
        this.buttonPrimary = buttonPrimary;
        this.buttonSecondary = buttonSecondary;
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * No parent is given, so the view is not shown until the caller sets getRoot as content or
     * adds it to a container.
     */
    public static ActivityMalfunctionsBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_malfunctions, null, false));
    }

    /**
     * A missing id gives a null field rather than an error. The two buttons share a type, so
     * swapping their ids or their argument positions swaps them silently.
     */
    private static ActivityMalfunctionsBinding bind(View rootView) {
        return new ActivityMalfunctionsBinding((CoordinatorLayout) rootView,
                (CoordinatorLayout) rootView,
                ViewBindings.findChildViewById(rootView, R.id.recyclerView),
                ViewBindings.findChildViewById(rootView, R.id.buttonPrimary),
                ViewBindings.findChildViewById(rootView, R.id.buttonSecondary));
    }
}
