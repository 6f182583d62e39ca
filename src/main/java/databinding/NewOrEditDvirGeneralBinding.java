/*
 * Binds the general section of a DVIR form whose root is a ScrollView: the trip-type radio group
 * with two buttons, plus the time, carrier, mechanic and mileage fields. There is no inflate here.
 * A caller that already has the inflated view passes it to bind, which looks up each child once
 * and keeps the references.
 */
package databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.braneto.gooddealgps.R;

public final class NewOrEditDvirGeneralBinding implements ViewBinding {
    private final ScrollView rootView;

    public final RadioGroup tripTypeGroup;

    public final RadioButton preTripButton;

    public final RadioButton postTripButton;

    public final EditText timeEdit;

    public final EditText carrierNameEdit;

    public final EditText mechanicNameEdit;

    public final EditText mileageEdit;

    private NewOrEditDvirGeneralBinding(ScrollView rootView, RadioGroup tripTypeGroup, RadioButton preTripButton, RadioButton postTripButton, EditText timeEdit, EditText carrierNameEdit, EditText mechanicNameEdit, EditText mileageEdit) {
        this.rootView = rootView;
        this.tripTypeGroup = tripTypeGroup;
        this.preTripButton = preTripButton;
        this.postTripButton = postTripButton;
        this.timeEdit = timeEdit;
        this.carrierNameEdit = carrierNameEdit;
        this.mechanicNameEdit = mechanicNameEdit;
        this.mileageEdit = mileageEdit;
    }

    @Override
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Public, so callers supply the view themselves. rootView must be the ScrollView root itself,
     * or the cast throws.
     */
    public static NewOrEditDvirGeneralBinding bind(View rootView) {
        // preTripButton takes the view with id rbNo and postTripButton the view with id rbYes, in
        // that argument order. Any id missing from the layout leaves its field null.
        return new NewOrEditDvirGeneralBinding((ScrollView) rootView,
                ViewBindings.findChildViewById(rootView, R.id.tripTypeGroup),
                ViewBindings.findChildViewById(rootView, R.id.rbNo),
                ViewBindings.findChildViewById(rootView, R.id.rbYes),
                ViewBindings.findChildViewById(rootView, R.id.timeEdit),
                ViewBindings.findChildViewById(rootView, R.id.carrierNameEdit),
                ViewBindings.findChildViewById(rootView, R.id.mechanicNameEdit),
                ViewBindings.findChildViewById(rootView, R.id.mileageEdit));
    }
}
