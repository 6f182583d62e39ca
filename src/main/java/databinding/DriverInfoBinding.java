/*
 * Binds two matching groups of views, one for the driver and one for the mechanic, under a
 * ScrollView root. Each group has a check box, a sign button, a signature image and a text view.
 * Only bind is offered, so the caller supplies a tree that has already been inflated. bind
 * resolves each id once and passes the results to the private constructor, which keeps them for
 * the life of the binding.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.braneto.gooddealgps.R;

public final class DriverInfoBinding implements ViewBinding {
    private final ScrollView rootView;

    public final CheckBox driverCheckBox;

    public final Button driverSignButton;

    public final ImageView driverSignatureImage;

    public final TextView driverEditView;

    public final CheckBox mechanicCheckBox;

    public final Button mechanicSignButton;

    public final ImageView mechanicSignatureImage;

    public final TextView mechanicEditView;

    /**
     * Driver views come first, then mechanic views in the same type order. Swapping the two groups
     * would still compile, because each position has the same type in both.
     */
    private DriverInfoBinding(ScrollView rootView, CheckBox driverCheckBox, Button driverSignButton, ImageView driverSignatureImage, TextView driverEditView, CheckBox mechanicCheckBox, Button mechanicSignButton, ImageView mechanicSignatureImage, TextView mechanicEditView) {
        this.rootView = rootView;
        this.driverCheckBox = driverCheckBox;
        this.driverSignButton = driverSignButton;
        this.driverSignatureImage = driverSignatureImage;
        this.driverEditView = driverEditView;
        this.mechanicCheckBox = mechanicCheckBox;
        this.mechanicSignButton = mechanicSignButton;
        this.mechanicSignatureImage = mechanicSignatureImage;
        this.mechanicEditView = mechanicEditView;
    }

    @Override
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * The view passed must be the ScrollView root itself, or the cast throws ClassCastException.
     * Lookups search only below it, and an id that is not found leaves its field null.
     */
    public static DriverInfoBinding bind(View rootView) {
        return new DriverInfoBinding((ScrollView) rootView,
                ViewBindings.findChildViewById(rootView, R.id.driverCheckBox),
                ViewBindings.findChildViewById(rootView, R.id.driverSignButton),
                ViewBindings.findChildViewById(rootView, R.id.driverSignatureImage),
                ViewBindings.findChildViewById(rootView, R.id.driverEditView),
                ViewBindings.findChildViewById(rootView, R.id.mechanicCheckBox),
                ViewBindings.findChildViewById(rootView, R.id.mechanicSignButton),
                ViewBindings.findChildViewById(rootView, R.id.mechanicSignatureImage),
                ViewBindings.findChildViewById(rootView, R.id.mechanicEditView));
    }
}
