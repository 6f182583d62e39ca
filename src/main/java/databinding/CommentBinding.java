/*
 * Gives the activity_add_fuel_cost screen one object holding its date and state texts, a spinner
 * and five text inputs. inflate builds the layout with no parent and passes the tree to bind. bind
 * finds each child by id and stores them with the root through the private constructor. layoutMain
 * and the root are the same CoordinatorLayout.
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

public final class CommentBinding implements ViewBinding {
    private final CoordinatorLayout rootView;

    public final CoordinatorLayout layoutMain;

    public final TextView dateText;

    public final TextView stateText;

    public final Spinner spinner;

    public final EditText odometerInput;

    public final EditText quantityInput;

    public final EditText priceInput;

    public final EditText refNumberInput;

    public final EditText notesInput;

    /**
     * Private, so instances come only through inflate and bind. Five of the parameters are
     * EditTexts, so their order here must match bind exactly.
     */
    private CommentBinding(CoordinatorLayout rootView, CoordinatorLayout layoutMain, TextView dateText, TextView stateText, Spinner spinner, EditText odometerInput, EditText quantityInput, EditText priceInput, EditText refNumberInput, EditText notesInput) {
        this.rootView = rootView;
        this.layoutMain = layoutMain;
        this.dateText = dateText;
        this.stateText = stateText;
        this.spinner = spinner;
        this.odometerInput = odometerInput;
        this.quantityInput = quantityInput;
        this.priceInput = priceInput;
        this.refNumberInput = refNumberInput;
        this.notesInput = notesInput;
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * The tree is not attached to any parent, so the caller must set getRoot as content before any
     * of these views are shown.
     */
    public static CommentBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_add_fuel_cost, null, false));
    }

    /**
     * Casting to CoordinatorLayout throws for any other root type. A view whose id is not found
     * stays null in its field rather than raising an error here.
     */
    private static CommentBinding bind(View rootView) {
        return new CommentBinding((CoordinatorLayout) rootView,
                (CoordinatorLayout) rootView,
                ViewBindings.findChildViewById(rootView, R.id.dateText),
                ViewBindings.findChildViewById(rootView, R.id.stateText),
                ViewBindings.findChildViewById(rootView, R.id.spinner),
                ViewBindings.findChildViewById(rootView, R.id.odometerInput),
                ViewBindings.findChildViewById(rootView, R.id.quantityInput),
                ViewBindings.findChildViewById(rootView, R.id.priceInput),
                ViewBindings.findChildViewById(rootView, R.id.refNumberInput),
                ViewBindings.findChildViewById(rootView, R.id.notesInput));
    }
}
