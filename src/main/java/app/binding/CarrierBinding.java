/*
 * Binds a ScrollView of seven text views, each looked up by an id of the same name. inflate builds
 * activity_carrier without a parent and the private bind resolves the views once into final public
 * fields.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.braneto.gooddealgps.R;

public final class CarrierBinding implements ViewBinding {
    private final ScrollView rootView;

    public final TextView name;

    public final TextView dotNumber;

    public final TextView street;

    public final TextView city;

    /**
     * A TextView bound from R.id.state, unrelated to any view or activity state.
     */
    public final TextView state;

    public final TextView zipCode;

    public final TextView timeZone;

    private CarrierBinding(ScrollView rootView, TextView name, TextView dotNumber, TextView street, TextView city, TextView state, TextView zipCode, TextView timeZone) {
        this.rootView = rootView;
        this.name = name;
        this.dotNumber = dotNumber;
        this.street = street;
        this.city = city;
        this.state = state;
        this.zipCode = zipCode;
        this.timeZone = timeZone;
    }

    @Override
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and without attaching, leaving the caller to attach getRoot().
     */
    public static CarrierBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_carrier, null, false));
    }

    /**
     * The root cast fails with ClassCastException unless the layout root is a ScrollView. An id
     * absent from the layout leaves its field null, and the lookup order must follow the
     * constructor's parameters.
     */
    private static CarrierBinding bind(View rootView) {
        return new CarrierBinding((ScrollView) rootView,
                ViewBindings.findChildViewById(rootView, R.id.name),
                ViewBindings.findChildViewById(rootView, R.id.dotNumber),
                ViewBindings.findChildViewById(rootView, R.id.street),
                ViewBindings.findChildViewById(rootView, R.id.city),
                ViewBindings.findChildViewById(rootView, R.id.state),
                ViewBindings.findChildViewById(rootView, R.id.zipCode),
                ViewBindings.findChildViewById(rootView, R.id.timeZone));
    }
}
