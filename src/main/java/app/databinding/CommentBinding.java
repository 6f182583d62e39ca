/*
 * Holds typed references to the views of a screen rooted at a CoordinatorLayout: a vehicle picker,
 * a trailers input, and two defect sections that each have a button, an empty-state text and a
 * list text. bind is the only way in. It casts the given root, looks up each child by id, and
 * passes them all to the private constructor. getRoot returns the same root object that layoutMain
 * exposes.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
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

    public final Spinner vehicleSpinner;

    public final Button vehicleDefectsButton;

    public final TextView vehicleDefectsEmpty;

    public final TextView vehicleDefectsList;

    public final EditText trailersInput;

    public final Button trailerDefectsButton;

    public final TextView trailerDefectsEmpty;

    public final TextView trailerDefectsList;

    private CommentBinding(CoordinatorLayout rootView, CoordinatorLayout layoutMain, Spinner vehicleSpinner, Button vehicleDefectsButton, TextView vehicleDefectsEmpty, TextView vehicleDefectsList, EditText trailersInput, Button trailerDefectsButton, TextView trailerDefectsEmpty, TextView trailerDefectsList) {
        this.rootView = rootView;
        this.layoutMain = layoutMain;
        this.vehicleSpinner = vehicleSpinner;
        this.vehicleDefectsButton = vehicleDefectsButton;
        this.vehicleDefectsEmpty = vehicleDefectsEmpty;
        this.vehicleDefectsList = vehicleDefectsList;
        this.trailersInput = trailersInput;
        this.trailerDefectsButton = trailerDefectsButton;
        this.trailerDefectsEmpty = trailerDefectsEmpty;
        this.trailerDefectsList = trailerDefectsList;
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * The root must already be a CoordinatorLayout, or the casts throw ClassCastException. Each
     * child is found through ViewBindings.findChildViewById, which searches the root's children
     * and returns null when nothing matches. A view absent from the layout therefore leaves its
     * field null instead of failing at bind time.
     */
    public static CommentBinding bind(View rootView) {
        return new CommentBinding((CoordinatorLayout) rootView,
                (CoordinatorLayout) rootView,
                ViewBindings.findChildViewById(rootView, R.id.vehicleSpinner),
                ViewBindings.findChildViewById(rootView, R.id.vehicleDefectsButton),
                ViewBindings.findChildViewById(rootView, R.id.vehicleDefectsEmpty),
                ViewBindings.findChildViewById(rootView, R.id.vehicleDefectsList),
                ViewBindings.findChildViewById(rootView, R.id.trailersInput),
                ViewBindings.findChildViewById(rootView, R.id.trailerDefectsButton),
                ViewBindings.findChildViewById(rootView, R.id.trailerDefectsEmpty),
                ViewBindings.findChildViewById(rootView, R.id.trailerDefectsList));
    }
}
