/*
 * Holds the views of the fragment_log_detail layout: a scroll view with rows for vehicles,
 * trailers, shipping documents, carrier, distance and co-driver. inflate builds the view tree,
 * attaches it to the parent if asked, then hands the root to bind. bind looks up each child by id
 * and passes them to the private constructor, so code outside can only get a binding through
 * inflate. Trailers, shipping documents and carrier each have a label, a value text and a warning
 * icon, while distance and co-driver have only value texts.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.braneto.gooddealgps.R;

public final class LogDetailBinding implements ViewBinding {
    private final ScrollView rootView;

    public final RelativeLayout rlVehicle;

    public final TextView tvVehiclesLabel;

    public final TextView tvVehicles;

    public final RelativeLayout rlTrailers;

    public final TextView tvTrailersLabel;

    public final ImageView ivTrailersWarning;

    public final TextView tvTrailers;

    public final LinearLayout llShippingDocuments;

    public final TextView tvShippingDocumentsLabel;

    public final ImageView ivShippingDocumentsWarning;

    public final TextView tvShippingDocuments;

    public final RelativeLayout rlCarrier;

    public final TextView tvCarrierLabel;

    public final ImageView ivCarrierWarning;

    public final TextView tvCarrier;

    public final RelativeLayout rlDistance;

    public final TextView tvDistance;

    public final View coDriverDivider;

    public final RelativeLayout rlCoDriver;

    public final TextView tvCoDriver;

    public final TextView tvCoDriverNote;

    /**
     * Private, so bind is its only caller; arguments arrive in the same order as the fields are
     * declared, and all fields are final, so the binding never changes after construction.
     */
    private LogDetailBinding(ScrollView rootView, RelativeLayout rlVehicle, TextView tvVehiclesLabel, TextView tvVehicles, RelativeLayout rlTrailers, TextView tvTrailersLabel, ImageView ivTrailersWarning, TextView tvTrailers, LinearLayout llShippingDocuments, TextView tvShippingDocumentsLabel, ImageView ivShippingDocumentsWarning, TextView tvShippingDocuments, RelativeLayout rlCarrier, TextView tvCarrierLabel, ImageView ivCarrierWarning, TextView tvCarrier, RelativeLayout rlDistance, TextView tvDistance, View coDriverDivider, RelativeLayout rlCoDriver, TextView tvCoDriver, TextView tvCoDriverNote) {
        this.rootView = rootView;
        this.rlVehicle = rlVehicle;
        this.tvVehiclesLabel = tvVehiclesLabel;
        this.tvVehicles = tvVehicles;
        this.rlTrailers = rlTrailers;
        this.tvTrailersLabel = tvTrailersLabel;
        this.ivTrailersWarning = ivTrailersWarning;
        this.tvTrailers = tvTrailers;
        this.llShippingDocuments = llShippingDocuments;
        this.tvShippingDocumentsLabel = tvShippingDocumentsLabel;
        this.ivShippingDocumentsWarning = ivShippingDocumentsWarning;
        this.tvShippingDocuments = tvShippingDocuments;
        this.rlCarrier = rlCarrier;
        this.tvCarrierLabel = tvCarrierLabel;
        this.ivCarrierWarning = ivCarrierWarning;
        this.tvCarrier = tvCarrier;
        this.rlDistance = rlDistance;
        this.tvDistance = tvDistance;
        this.coDriverDivider = coDriverDivider;
        this.rlCoDriver = rlCoDriver;
        this.tvCoDriver = tvCoDriver;
        this.tvCoDriverNote = tvCoDriverNote;
    }

    /**
     * Returns the same ScrollView that inflate created, whether or not it was added to the parent.
     */
    @Override
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * With attachToParent true, parent must not be null because addView is called on it. With
     * false, parent may be null and the caller attaches the root later.
     */
    public static LogDetailBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent even when not attaching lets the root's layout attributes be resolved
        // against it. Attaching is done by hand with addView afterwards, which gives the same tree
        // as inflating with attachToRoot true.
        View root = inflater.inflate(R.layout.fragment_log_detail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * findChildViewById searches the root's descendants for each id and returns null for an id the
     * layout lacks, and such a field then stays null.
     */
    private static LogDetailBinding bind(View rootView) {
        // The cast requires the layout's root element to be a ScrollView; any other root throws
        // ClassCastException here.
        return new LogDetailBinding((ScrollView) rootView,
                ViewBindings.findChildViewById(rootView, R.id.rlVehicle),
                ViewBindings.findChildViewById(rootView, R.id.tvVehiclesLabel),
                ViewBindings.findChildViewById(rootView, R.id.tvVehicles),
                ViewBindings.findChildViewById(rootView, R.id.rlTrailers),
                ViewBindings.findChildViewById(rootView, R.id.tvTrailersLabel),
                ViewBindings.findChildViewById(rootView, R.id.ivTrailersWarning),
                ViewBindings.findChildViewById(rootView, R.id.tvTrailers),
                ViewBindings.findChildViewById(rootView, R.id.llShippingDocuments),
                ViewBindings.findChildViewById(rootView, R.id.tvShippingDocumentsLabel),
                ViewBindings.findChildViewById(rootView, R.id.ivShippingDocumentsWarning),
                ViewBindings.findChildViewById(rootView, R.id.tvShippingDocuments),
                ViewBindings.findChildViewById(rootView, R.id.rlCarrier),
                ViewBindings.findChildViewById(rootView, R.id.tvCarrierLabel),
                ViewBindings.findChildViewById(rootView, R.id.ivCarrierWarning),
                ViewBindings.findChildViewById(rootView, R.id.tvCarrier),
                ViewBindings.findChildViewById(rootView, R.id.rlDistance),
                ViewBindings.findChildViewById(rootView, R.id.tvDistance),
                ViewBindings.findChildViewById(rootView, R.id.coDriverDivider),
                ViewBindings.findChildViewById(rootView, R.id.rlCoDriver),
                ViewBindings.findChildViewById(rootView, R.id.tvCoDriver),
                ViewBindings.findChildViewById(rootView, R.id.tvCoDriverNote));
    }
}
