/*
 * Binds a form of name, driver id, contact, licence, country, state, password and terms views onto
 * a view tree that already exists. There is no inflate here: the caller obtains the tree and
 * passes its root to the public bind. bind casts the root to CoordinatorLayout, looks up each
 * child once by id and stores the results through the private constructor. The fields then hold
 * the very views in the tree, so changes made through them show on screen.
 */
package databinding;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.braneto.gooddealgps.R;

public final class AddressFormBinding implements ViewBinding {
    private final CoordinatorLayout rootView;

    /**
     * The same object as rootView. The root is passed in directly because the id lookups only
     * search its children.
     */
    public final CoordinatorLayout layoutMain;

    public final EditText etFirstName;

    public final EditText accountGeneralLastName;

    public final EditText accountGeneralDriverId;

    public final EditText accountGeneralPhone;

    public final AutoCompleteTextView accountGeneralEmail;

    public final EditText accountGeneralLicenseNumber;

    /**
     * Country and state are Spinners, so their values are read through the selection made from the
     * spinner's adapter rather than as typed text.
     */
    public final Spinner accountGeneralCountry;

    public final Spinner accountGeneralState;

    public final EditText accountGeneralPassword;

    /**
     * A separate view from accountGeneralPassword. Nothing in this class compares the two.
     */
    public final EditText accountGeneralConfirmPassword;

    public final CheckBox accountGeneralTerms;

    public final TextView accountGeneralTermsLink;

    public final TextView accountGeneralPrivacyLink;

    /**
     * Argument order must match bind. Most parameters are EditTexts, so swapping any two still
     * compiles and binds the wrong field.
     */
    private AddressFormBinding(CoordinatorLayout rootView, CoordinatorLayout layoutMain, EditText etFirstName, EditText accountGeneralLastName, EditText accountGeneralDriverId, EditText accountGeneralPhone, AutoCompleteTextView accountGeneralEmail, EditText accountGeneralLicenseNumber, Spinner accountGeneralCountry, Spinner accountGeneralState, EditText accountGeneralPassword, EditText accountGeneralConfirmPassword, CheckBox accountGeneralTerms, TextView accountGeneralTermsLink, TextView accountGeneralPrivacyLink) {
        this.rootView = rootView;
        this.layoutMain = layoutMain;
        this.etFirstName = etFirstName;
        this.accountGeneralLastName = accountGeneralLastName;
        this.accountGeneralDriverId = accountGeneralDriverId;
        this.accountGeneralPhone = accountGeneralPhone;
        this.accountGeneralEmail = accountGeneralEmail;
        this.accountGeneralLicenseNumber = accountGeneralLicenseNumber;
        this.accountGeneralCountry = accountGeneralCountry;
        this.accountGeneralState = accountGeneralState;
        this.accountGeneralPassword = accountGeneralPassword;
        this.accountGeneralConfirmPassword = accountGeneralConfirmPassword;
        this.accountGeneralTerms = accountGeneralTerms;
        this.accountGeneralTermsLink = accountGeneralTermsLink;
        this.accountGeneralPrivacyLink = accountGeneralPrivacyLink;
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * Public because there is no inflate. The view passed must be the CoordinatorLayout root
     * itself, not its parent, or the cast throws, and any id not found below it leaves that field
     * null.
     */
    public static AddressFormBinding bind(View rootView) {
        return new AddressFormBinding((CoordinatorLayout) rootView,
                (CoordinatorLayout) rootView,
                ViewBindings.findChildViewById(rootView, R.id.etFirstName),
                ViewBindings.findChildViewById(rootView, R.id.accountGeneralLastName),
                ViewBindings.findChildViewById(rootView, R.id.accountGeneralDriverId),
                ViewBindings.findChildViewById(rootView, R.id.accountGeneralPhone),
                ViewBindings.findChildViewById(rootView, R.id.accountGeneralEmail),
                ViewBindings.findChildViewById(rootView, R.id.accountGeneralLicenseNumber),
                ViewBindings.findChildViewById(rootView, R.id.accountGeneralCountry),
                ViewBindings.findChildViewById(rootView, R.id.accountGeneralState),
                ViewBindings.findChildViewById(rootView, R.id.accountGeneralPassword),
                ViewBindings.findChildViewById(rootView, R.id.accountGeneralConfirmPassword),
                ViewBindings.findChildViewById(rootView, R.id.accountGeneralTerms),
                ViewBindings.findChildViewById(rootView, R.id.accountGeneralTermsLink),
                ViewBindings.findChildViewById(rootView, R.id.accountGeneralPrivacyLink));
    }
}
