/*
 * Wraps a ViewGroup root and five TextViews for a label, a value, a unit, a minimum and a maximum.
 * It can be built directly from any ViewGroup or through inflate. inflate passes no parent, so
 * nothing is attached anywhere and the caller must place the returned root itself. Lookup results
 * are not checked, so a field can be null when its ID is missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.braneto.gooddealgps.R;

/**
 * SettingsFragment builds it from its settings layout; inflate gives the one of
 * activity_gdg_documents.
 */
public final class StatsRowBinding implements ViewBinding {
    private final ViewGroup rootView;

    public final TextView labelView;

    public final TextView maxView;

    public final TextView minView;

    public final TextView unitView;

    public final TextView valueView;

    /**
     * Arguments run label, value, unit, min, max; all five are TextViews, so swapped arguments
     * still compile.
     */
    public StatsRowBinding(ViewGroup rootView, TextView labelView, TextView valueView, TextView unitView, TextView minView, TextView maxView) {
        this.rootView = rootView;
        this.labelView = labelView;
        this.valueView = valueView;
        this.unitView = unitView;
        this.minView = minView;
        this.maxView = maxView;
    }

    @Override
    public ViewGroup getRoot() {
        return rootView;
    }

    /**
     * With a null parent the inflater has no parent to take layout parameters from, so the root's
     * layout_ attributes are dropped. Callers must give the root its layout parameters when adding
     * it.
     */
    public static StatsRowBinding inflate(LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.activity_gdg_documents, null, false);
        // The root must be a ViewGroup, or this cast throws ClassCastException.
        return new StatsRowBinding((ViewGroup) rootView,
                ViewBindings.findChildViewById(rootView, R.id.labelView),
                ViewBindings.findChildViewById(rootView, R.id.valueView),
                ViewBindings.findChildViewById(rootView, R.id.unitView),
                ViewBindings.findChildViewById(rootView, R.id.minView),
                ViewBindings.findChildViewById(rootView, R.id.maxView));
    }
}
