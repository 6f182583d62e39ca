/*
 * Gives an edit form screen typed access to its labels, chip groups, text inputs and spinner.
 * inflate builds activity_edit_form with no parent and passes the tree to bind. bind fills every
 * field with one id lookup each and hands them all to the private constructor. Each field then
 * holds the same view for the life of the binding, and getRoot returns the CoordinatorLayout,
 * which the caller must attach itself.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.braneto.gooddealgps.R;
import com.google.android.material.chip.ChipGroup;

public final class ActivityEditFormBinding implements ViewBinding {
    private final CoordinatorLayout rootView;

    /**
     * The same object as rootView. bind passes the root twice because the id lookups search only
     * below it and could not return the root.
     */
    public final CoordinatorLayout layoutMain;

    public final TextView vehiclesLabel;

    public final ChipGroup vehiclesChips;

    public final TextView trailersLabel;

    public final ChipGroup trailersChips;

    public final EditText trailerInput;

    public final TextView shippingDocumentsLabel;

    public final ChipGroup shippingDocumentsChips;

    public final EditText shippingDocumentInput;

    public final TextView hintLabel;

    public final EditText carrierNameInput;

    public final TextView miLabel;

    public final Spinner coDriverSpinner;

    public final EditText coDriverNoteInput;

    /**
     * Argument order must match bind's list exactly. The TextView labels, the ChipGroups and the
     * EditTexts share types, so swapping two of them still compiles but binds the wrong view.
     */
    private ActivityEditFormBinding(CoordinatorLayout rootView, CoordinatorLayout layoutMain, TextView vehiclesLabel, ChipGroup vehiclesChips, TextView trailersLabel, ChipGroup trailersChips, EditText trailerInput, TextView shippingDocumentsLabel, ChipGroup shippingDocumentsChips, EditText shippingDocumentInput, TextView hintLabel, EditText carrierNameInput, TextView miLabel, Spinner coDriverSpinner, EditText coDriverNoteInput) {
        this.rootView = rootView;
        this.layoutMain = layoutMain;
        this.vehiclesLabel = vehiclesLabel;
        this.vehiclesChips = vehiclesChips;
        this.trailersLabel = trailersLabel;
        this.trailersChips = trailersChips;
        this.trailerInput = trailerInput;
        this.shippingDocumentsLabel = shippingDocumentsLabel;
        this.shippingDocumentsChips = shippingDocumentsChips;
        this.shippingDocumentInput = shippingDocumentInput;
        this.hintLabel = hintLabel;
        this.carrierNameInput = carrierNameInput;
        this.miLabel = miLabel;
        this.coDriverSpinner = coDriverSpinner;
        this.coDriverNoteInput = coDriverNoteInput;
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * No parent is given, so the tree is not attached and the root's parent-dependent layout
     * attributes are not applied until the caller adds it somewhere.
     */
    public static ActivityEditFormBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_edit_form, null, false));
    }

    /**
     * Casts the root to CoordinatorLayout and throws ClassCastException for any other root type.
     * An id that is not found leaves its field null, and a view found with the wrong type throws
     * at this call.
     */
    private static ActivityEditFormBinding bind(View rootView) {
        return new ActivityEditFormBinding((CoordinatorLayout) rootView,
                (CoordinatorLayout) rootView,
                ViewBindings.findChildViewById(rootView, R.id.vehiclesLabel),
                ViewBindings.findChildViewById(rootView, R.id.vehiclesChips),
                ViewBindings.findChildViewById(rootView, R.id.trailersLabel),
                ViewBindings.findChildViewById(rootView, R.id.trailersChips),
                ViewBindings.findChildViewById(rootView, R.id.trailerInput),
                ViewBindings.findChildViewById(rootView, R.id.shippingDocumentsLabel),
                ViewBindings.findChildViewById(rootView, R.id.shippingDocumentsChips),
                ViewBindings.findChildViewById(rootView, R.id.shippingDocumentInput),
                ViewBindings.findChildViewById(rootView, R.id.hintLabel),
                ViewBindings.findChildViewById(rootView, R.id.carrierNameInput),
                ViewBindings.findChildViewById(rootView, R.id.miLabel),
                ViewBindings.findChildViewById(rootView, R.id.coDriverSpinner),
                ViewBindings.findChildViewById(rootView, R.id.coDriverNoteInput));
    }
}
